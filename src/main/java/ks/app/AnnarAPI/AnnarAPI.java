/*
 * Sends form-encoded POST requests to a JSON API at the host plus module/method/json, keeping one
 * static cookie store so a server session carries across calls. The public api overloads turn a
 * parameter list into a UTF-8 form body and run the query. When the reply's errno is 1001, they
 * log in once with the stored credentials and repeat the call. Credentials live in private shared
 * preferences; setLoginData replaces them and drops the cookie store, so the next call starts a
 * new session. Every failure reaches the caller as AnnarAPIException, or as its subclass when
 * login is missing or refused.
 */
package ks.app.AnnarAPI;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import ks.app.Annar.core.Base;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public final class AnnarAPI
{
    private static final String  CONF_LOGIN  = "CONF_LOGIN";
    /**
     * Base URL read from the annar.api system property, with a default; module and method are
     * appended directly, so it must end with a slash.
     */
    private static String        __host      = System.getProperty("annar.api", "http://api.service.example/api/");
    /**
     * Shared by all calls; it stays null until a request completes and is set back to null by
     * setLoginData.
     */
    private static CookieStore   __cookie    = null;
    
    /* public */
    public static void setLoginData(String userid, String passwd)
    {
        SharedPreferences conf = Base.getCurrentContext().getSharedPreferences(CONF_LOGIN, Context.MODE_PRIVATE);
        conf.edit().putString("user_id", userid).putString("user_passwd", passwd).commit();
        
        // Without this reset, later requests would keep sending the previous user's session
        // cookies.
        __cookie = null;
    }
    
    /**
     * Returns null unless both values are non-empty; for example, a saved id with an empty
     * password gives null, which api treats as no login.
     */
    private static List<BasicNameValuePair> getLoginData()
    {
        Context context = Base.getCurrentContext();
        
        List<BasicNameValuePair> ret = new ArrayList<BasicNameValuePair>();
        
        SharedPreferences conf = context.getSharedPreferences(CONF_LOGIN, Context.MODE_PRIVATE);
        String user_id         = conf.getString("user_id", "");
        String user_passwd     = conf.getString("user_passwd", "");
        
        if (   user_id     != null && user_id.length()     > 0
            && user_passwd != null && user_passwd.length() > 0)
        {
            ret.add(new BasicNameValuePair("userid", user_id));
            ret.add(new BasicNameValuePair("passwd", user_passwd));
        }
        else
            ret = null;
        
        return ret;
    }
    
    public static JSONObject api(String module, String method)
    throws  AnnarAPIException
    {
        return api(module, method, new ArrayList<BasicNameValuePair>());
    }
    
    public static JSONObject api(String module, String method, List<BasicNameValuePair> params)
    throws  AnnarAPIExceptionNoLogin, AnnarAPIException
    {
        HttpEntity e = null;
        // An empty list sends the POST with no body; if encoding fails, e stays null and the same
        // happens.
        if (params.size() > 0)
        {
            try { e = new UrlEncodedFormEntity(params, "utf-8"); }
            catch (UnsupportedEncodingException ex) { /* nothing */ }
        }
        
        return api(module, method, e);
    }
    
    public static JSONObject api(String module, String method, HttpEntity params)
    throws  AnnarAPIExceptionNoLogin, AnnarAPIException
    {
        // The login subclass is rethrown unchanged so callers can tell a login problem apart; any
        // other failure, such as a reply without errno, becomes a plain AnnarAPIException.
        try
        {
            JSONObject rsp = apiQuery(module, method, params);

            // errno 1001 marks a missing session; the call is retried only once after a successful
            // login, and a second 1001 means the login did not take hold.
            if (rsp.getLong("errno") == 1001)
            {
                List<BasicNameValuePair> loginData = AnnarAPI.getLoginData();
                if (loginData == null)
                    throw new AnnarAPIExceptionNoLogin();
                if (apiQuery("user", "login", loginData).getLong("errno") == 0)
                {
                    rsp = apiQuery(module, method, params);
                    if (rsp.getLong("errno") == 1001)
                        throw new AnnarAPIExceptionNoLogin();
                }
                else
                    throw new AnnarAPIExceptionNoLogin();
            }

            return rsp;
        }
        catch (AnnarAPIExceptionNoLogin ex) { throw ex; }
        catch (AnnarAPIException        ex) { throw ex; }
        catch (Exception                ex) { throw new AnnarAPIException(); }
    }
        
    /* private */
    private static JSONObject apiQuery(String module, String method, List<BasicNameValuePair> params)
    throws  AnnarAPIException
    {
        HttpEntity e = null;
        if (params.size() > 0)
        {
            try { e = new UrlEncodedFormEntity(params, "utf-8"); }
            catch (UnsupportedEncodingException ex) { /* nothing */ }
        }
        
        return apiQuery(module, method, e);
    }
    
    private static JSONObject apiQuery(String module, String method, HttpEntity params)
    throws  AnnarAPIException
    {
        try
        {
            // For example, module "user" and method "login" give the host followed by
            // "user/login/json".
            String url = AnnarAPI.__host + module + "/" + method + "/json";
            
            HttpParams httpParameters = new BasicHttpParams();
            // Waits up to 7 s to connect and up to 15 s between reads of the reply.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
            HttpConnectionParams.setSoTimeout        (httpParameters, 15000);
            
            DefaultHttpClient http = new DefaultHttpClient(httpParameters); 

            HttpPost request = new HttpPost(url);
            if (params != null)
            {
                request.setEntity(params);
            }
            
            // Reusing the shared store sends cookies from earlier calls, including the session set
            // by the login query.
            if (__cookie != null)
            {
               http.setCookieStore(__cookie);
            }
                        
            HttpResponse response = http.execute(request);
            
            // A call's store is kept only while none is: calls running side by side then share the
            // first one and its session.
            if (__cookie == null)
                __cookie = http.getCookieStore();

            // Decodes with the platform default charset and appends chunks until read returns -1;
            // the whole body must be one JSON object, or parsing throws.
            BufferedReader        in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String                rst = "";
            char[] buffer = new char[8 * 1024];
            for (int readed; (readed = in.read(buffer)) > 0;)
            {
                rst += new String(buffer, 0, readed);
            }
            in.close();

            return new JSONObject(rst);
        }
        catch (Exception ex)
        {
            // Network, timeout and parse errors all become this one type, and the cause is not
            // kept.
            throw new AnnarAPIException();
        }
    }
}
