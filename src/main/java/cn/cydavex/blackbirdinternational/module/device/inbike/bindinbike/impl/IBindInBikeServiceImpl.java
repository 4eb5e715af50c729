/*
 * Sends the bike's bind, unbind and firmware requests to the server as HTTP GETs and passes each
 * reply to the caller's Handler. The constructor loads the first stored User from the LitePal
 * database, and every request adds that user's token as the "ton" parameter. All requests share
 * one callback, so a message reaching the Handler carries no sign of which request produced it.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.bindinbike.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.cydavex.blackbirdinternational.module.device.inbike.bindinbike.IBindInBikeService;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.LogUtil;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import org.litepal.LitePal;

public class IBindInBikeServiceImpl implements IBindInBikeService {

    private static String TAG = "IBindInBikeServiceImpl";
    /**
     * Loaded once in the constructor; getToken reads it on every request, so a User must already
     * be stored before this service is built.
     */
    private User user;
    protected Context context;
    protected  Handler handler;


    public IBindInBikeServiceImpl(Context _context ,Handler _handler){
        this.context = _context;
        this.handler =  _handler;


        if(user == null)
        {
            user = LitePal.findFirst(User.class);
        }

    }


    /**
     * 绑定番茄到用户中心
     * @param sn 番茄的机器码
     * @param sid 番茄的sid码
     * @param appid 开发者ID
     */
    @Override
    public void bindBbs(String sn,long sid,String appid) {
        // Each request names a server endpoint and sends its arguments as query parameters, with
        // the token last under the key "ton".
        GetRequest request = EasyHttp.get("bbs_bindBBS")
                .params("sn",sn)
                .params("sid","")
                .params("type",appid)
                .params("ton",getToken());
        request.execute(simpleCallBack);
    }


    @Override
    public void unbindBBS(String sn,String appid) {
        GetRequest request = EasyHttp.get("bbs_unbindBBS")
                .params("sn",sn)
                .params("type",appid)
                .params("ton",getToken());
        request.execute(simpleCallBack);
    }



    @Override
    public void setFirmwareVersion(String sn,String version) {
        GetRequest request = EasyHttp.get("bbs_setFirmwareVersion")
                .params("sn",sn)
                .params("version",version)
                .params("ton",getToken());


        request.execute(simpleCallBack);
    }



    @Override
    public void getFirmwareVersion(String sn,String type,String version) {

        LogUtil.e(TAG, "sn:"+sn+",type:"+type+",version:"+version);

        GetRequest request = EasyHttp.get("bbs_checkFirmwareVersion")
                .params("sn", sn)
                .params("type", type)
                .params("version", version)
                .params("ton", getToken());

        request.execute(simpleCallBack);
    }



    @Override
    public String getToken() {
        // Reads the User loaded at construction, so it throws NullPointerException if the
        // constructor found no User.
        return  user.getToken();
    }

    @Override
    public void getBindInfo(String sn, String appid) {
        GetRequest request = EasyHttp.get("bbs_getBindInfo")
                .params("sn",sn)
                .params("type",appid)
                .params("ton",getToken());

        request.execute(simpleCallBack);
    }

    @Override
    public void getCurrentFirmware(String appid) {
        GetRequest request = EasyHttp.get("bbs_getCurrentFirmware")
                .params("type",appid)
                .params("ton",getToken());


        request.execute(simpleCallBack);
    }


    /**
     * Shared by every request. Success and failure both post what = 200; a failure posts an empty
     * message, so the Handler tells them apart only by whether msg.obj is null, since a success
     * carries the raw response string.
     */
    SimpleCallBack<String> simpleCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            LogUtil.e(TAG, "HttpGet  request   onFail :"+e.getMessage());
            // With a null Handler, results are only logged.
            if(handler != null)
            {
                handler.sendEmptyMessage(200);

            }
        }

        @Override
        public void onSuccess(String result) {
            LogUtil.d(TAG, "HttpGet  request  onSuccess result :"+result);

            if(handler != null)
            {
                Message msg = new Message();
                msg.what = 200;
                msg.obj = result;
                handler.sendMessage(msg);

            }
        }
    };
}
