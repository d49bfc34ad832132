package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The tests' view of the server stand-in's data, for what no reply of it shows. */
public final class StandInData {

	private StandInData() {
	}

	/** Feedback that LeaveWord kept: title, content and the sender's id ("" without a session). */
	public static List<String[]> leaveWords(StubServer s) {
		List<String[]> l = new ArrayList<>();
		for (Data.Word w : s.data.words) l.add(new String[] { w.title, w.content, w.userId });
		return l;
	}

	/** Takes the ads of one area off the server; running the answer puts them back. */
	public static Runnable removeAds(StubServer s, String area) {
		Map<String, Data.Ad> all = new LinkedHashMap<>(s.data.ads);
		s.data.ads.values().removeIf(a -> a.area.equals(area));
		return () -> {
			s.data.ads.clear();
			s.data.ads.putAll(all);
		};
	}
}
