/*
 * Plain holder for an update-check result: result text, download address, new version code, update
 * content and file size, kept as strings with getters and setters and no checks.
 */
package com.midalor.updateapp;

public class Update {
	private String result;//检测更新结果
	private String downloadurl;//更新地址
	private String newcode;//新的版本号
	private String updatecontent ;//下载的升级内容
	/**
	 * Stored as a String, so callers must parse it before doing any arithmetic.
	 */
	private String filesize;//文件大小
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getDownloadurl() {
		return downloadurl;
	}
	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}
	public String getNewcode() {
		return newcode;
	}
	public void setNewcode(String newcode) {
		this.newcode = newcode;
	}
	public String getUpdatecontent() {
		return updatecontent;
	}
	public void setUpdatecontent(String updatecontent) {
		this.updatecontent = updatecontent;
	}
	public String getFilesize() {
		return filesize;
	}
	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}
  
}
