/*
 * Logs a user in and loads their profile. Login posts the trimmed name and password on a worker
 * thread; the handler parses the reply into UserInfo as message 0. On errorCode 0 it marks the
 * login, saves the credentials, stores UserInfo in AppInstance and starts NotificationService. If
 * the launching intent set flag, it then opens the personal center; otherwise getGrzlMsg fetches
 * the profile as message 1, KeepUserMsg stores it, and the screen finishes with
 * MyUrl.userLoginResultCode. The two register links open User_Register_Activity with a kind extra
 * and close this screen.
 */
package com.midalor.yxgactivitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midalor.bean.AppInstance;
import com.midalor.bean.GRZLList;
import com.midalor.bean.GRZL_Bean;
import com.midalor.bean.UserInfo;
import com.midalor.myview.CustomProgressDialog;
import com.midalor.service.NotificationService;
import com.midalor.utils.JsonUtils;
import com.midalor.utils.KeepFirst;
import com.midalor.utils.KeepUserMsg;
import com.midalor.utils.Logger;
import com.midalor.utils.MyToast;
import com.midalor.utils.MyUrl;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class User_Login_Activity extends BaseActivity implements
        View.OnClickListener
{
    
    private ImageButton titlebar_return;
    private TextView titlebar_tv;
    private TextView user_login;
    private TextView pt_user_rigister;// 普通用户注册
    private TextView zy_user_rigister;// 专业用户注册
    private EditText user_name, user_pwd;

    /**
     * Read once from the launching intent, default false; chooses between opening GRZX_Activity
     * and fetching the profile after a successful login.
     */
    private boolean flag = false;
    private CustomProgressDialog mpDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        init();
    }
    
    private void init()
    {
        findViewById();
        setOnListener();
        flag = getIntent().getBooleanExtra("flag", false);// 登录后是否跳转到个人中心
    }
    
    private void findViewById()
    {
        mpDialog = CustomProgressDialog.createDialog(this);
        titlebar_return = (ImageButton) findViewById(R.id.titlebar_return);
        titlebar_tv = (TextView) findViewById(R.id.titlebar_tv);
        titlebar_tv.setText("登录");
        user_login = (TextView) findViewById(R.id.user_login);
        pt_user_rigister = (TextView) findViewById(R.id.pt_user_rigister);
        zy_user_rigister = (TextView) findViewById(R.id.zy_user_rigister);
        user_login = (TextView) findViewById(R.id.user_login);
        user_name = (EditText) findViewById(R.id.user_name);
        user_pwd = (EditText) findViewById(R.id.user_pwd);
    }
    
    private void setOnListener()
    {
        titlebar_return.setOnClickListener(this);
        user_login.setOnClickListener(this);
        pt_user_rigister.setOnClickListener(this);
        zy_user_rigister.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.titlebar_return:
                finish();
                break;
            case R.id.pt_user_rigister:
                Intent intent_pt = new Intent(User_Login_Activity.this,
                        User_Register_Activity.class);
                // The register_flage extra tells the registration screen which of the two sign-up
                // kinds to show.
                intent_pt.putExtra("register_flage", "pt");
                startActivity(intent_pt);
                // Closing this screen means Back from registration does not return to the login
                // form.
                finish();
                break;
            case R.id.zy_user_rigister:
                Intent intent_zy = new Intent(User_Login_Activity.this,
                        User_Register_Activity.class);
                intent_zy.putExtra("register_flage", "zy");
                startActivity(intent_zy);
                finish();
                break;
            case R.id.user_login:
                // Whitespace-only input counts as empty, and the trimmed values are the ones sent.
                if (user_name.getText().toString().trim().equals("")
                        || user_pwd.getText().toString().trim().equals(""))
                {
                    MyToast.myToast(this, "用户名或密码不能为空");
                } else
                {
                    login(user_name.getText().toString().trim(),
                            user_pwd.getText().toString().trim());
                }
                break;
        }
    }
    
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Back reports the same result code as a completed profile save, so a caller cannot tell
        // the two apart by code alone.
        setResult(MyUrl.userLoginResultCode);
        finish();
    }
    
    /**
     * Handles two message kinds from the worker threads: 0 for the login reply and 1 for the
     * profile reply.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                {
                    String json = msg.getData().getString("str");
                    // These fixed texts are shown as they are and stop the login flow without
                    // parsing.
                    if ("请检查网络连接！".equals(json))
                    {
                        MyToast.myToast(User_Login_Activity.this, json);
                        mpDialog.dismiss();
                        
                    } else if (json.equals("意外故障！")
                            || json.equals("加载失败！"))
                    {
                        MyToast.myToast(User_Login_Activity.this, json);
                        mpDialog.dismiss();
                    } else
                    {
                    	
                        Gson gson = new Gson();
                        Type type = new TypeToken<UserInfo>()
                        {
                        }.getType();
                        // Gson maps the whole reply into UserInfo; String.valueOf lets a numeric
                        // errorCode of 0 match "0".
                        UserInfo userInfo = gson.fromJson(json, type);
                        Logger.e("userInfosessionId",
                                "userId: " + userInfo.getUserId());
                        if (String.valueOf(userInfo.getErrorCode()).equals("0"))
                        {
                            MyToast.myToast(User_Login_Activity.this,
                                    userInfo.getErrorMessage());
                            AppInstance.instance().setLoginflage("yes");// 保存登入状态
                            // The credentials saved are read again from the input fields when the
                            // reply arrives.
                            KeepFirst
                                    .saveUserInfo(
                                            getApplicationContext(),
                                            user_name.getText().toString()
                                                    .trim(), user_pwd.getText()
                                                    .toString().trim());
                            // 保存用户登陆信息在全局变量里
                            AppInstance.instance().setUserInfo(userInfo);
                            // AppInstance already holds the new UserInfo when the service is
                            // started.
                            startService(new Intent(User_Login_Activity.this, NotificationService.class));
                            // On this branch no profile request follows, so the dialog is
                            // dismissed here.
                            if (flag)
                            {
                                Intent intent = new Intent(
                                        User_Login_Activity.this,
                                        GRZX_Activity.class);
                                intent.putExtra("type", "ziji");
                                intent.putExtra("userId", userInfo.getUserId());
                                startActivity(intent);
                                finish();
                                MyToast.myToast(User_Login_Activity.this,
                                        userInfo.getErrorMessage());
                                
                                mpDialog.dismiss();
                            } else
                            {
                                // The dialog stays visible; getGrzlMsg shows it again, and case 1
                                // dismisses it once the profile arrives.
                                getGrzlMsg(userInfo.getUserId());
                            }
                        } else
                        {
                            MyToast.myToast(User_Login_Activity.this,
                                    userInfo.getErrorMessage());
                            // A login rejected by the server leaves the form open so the user can
                            // try again.
                            mpDialog.dismiss();
                        }
                    }
                    break;
                }
                case 1:
                    String json = msg.getData().getString("str");
                    if ("请检查网络连接！".equals(json))
                    {
                        MyToast.myToast(User_Login_Activity.this, json);
                    } else if (json.equals("意外故障！") || json.equals("加载失败！"))
                    {
                        MyToast.myToast(User_Login_Activity.this, json);
                        
                    } else
                    {
                        Gson gson = new Gson();
                        Type type = new TypeToken<GRZLList>()
                        {
                        }.getType();
                        GRZLList grzlList = gson.fromJson(json, type);
                        // Here errorCode is compared as a number, unlike the string comparison in
                        // case 0.
                        if (grzlList.getErrorCode() == 0)
                        {
                            GRZL_Bean grzl_Bean = grzlList.getData();
                            // Saves the profile fields that User_Edit_Activity later reads back
                            // through KeepUserMsg to fill its form.
                            KeepUserMsg.keepUserMsg(getApplicationContext(),
                                    grzl_Bean);
                            setResult(MyUrl.userLoginResultCode);
                            finish();
                        } else
                        {
                            MyToast.myToast(User_Login_Activity.this,
                                    grzlList.getErrorMessage());
                        }
                    }
                    // Runs after every branch of case 1; on failure the screen stays open and
                    // already counts as logged in.
                    mpDialog.dismiss();
                    break;
            }
        }
    };
    
    /**
     * 
     * @Description: (登录)
     * @param userName
     * @param userPwd
     */
    public void login(final String userName, final String userPwd)
    {
        mpDialog.show();
        new Thread()
        {
            @Override
            public void run()
            {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The action name comes from MyUrl.getLogin; the URL is MyUrl.getAds, the same one
                // the profile request uses.
                params.add(new BasicNameValuePair("action", MyUrl.getLogin));
                params.add(new BasicNameValuePair("userName", userName));
                params.add(new BasicNameValuePair("password", userPwd));
                // This blocking request runs on the worker thread; its string result goes to the
                // handler as message 0.
                String json = JsonUtils.getRequest(User_Login_Activity.this,
                        MyUrl.getAds, params);
                // 获取网络中的数据
                // 随后将json字符串转发给Handler
                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putString("str", json);
                msg.what = 0;
                msg.setData(b);
                handler.sendMessage(msg);
                
            }
        }.start();
    }
    
    /**
     * 
     * @DEC: 获取个人资料
     */
    public void getGrzlMsg(final String userId)
    {
        mpDialog.show();// 加载进度条
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // GetProfile is requested by user id only.
                params.add(new BasicNameValuePair("action", "GetProfile"));
                params.add(new BasicNameValuePair("userId", userId));
                String json = JsonUtils.getRequest(User_Login_Activity.this,
                        MyUrl.getAds, params);
                // 获取网络中的数据
                Logger.e("个人资料", json);
                // 随后将json字符串转发给Handler
                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putString("str", json);
                // what 1 routes this reply to the profile branch of the handler.
                msg.what = 1;
                msg.setData(b);
                handler.sendMessage(msg);
            }
            
        }.start();
        
    }
}
