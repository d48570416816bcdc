/*
 * Android bound service that builds the network protocol when it is created, registers itself as
 * that protocol's push receiver, and forwards each incoming push to a callback chosen by module
 * ID. Clients bind to it, get the service through ProtocolBinder, and then use getProtocol or
 * registPushCallback.
 */
package com.lanmenix.networkbase.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lanmenix.network.PushCallback;
import com.lanmenix.network.PushParam;
import com.lanmenix.networkbase.protocol.impl.NetProtocol;
import com.lanmenix.networkbase.protocol.impl.NetProtocolImpl;
import com.lanmenix.util.FileUtil;

import java.util.HashMap;
import java.util.Map;

public class ProtocolService extends Service implements PushCallback{

    private NetProtocolImpl protocol = null;
    private ProtocolBinder binder = new ProtocolBinder();
    /**
     * Keyed by module ID; registering again with the same ID replaces the earlier callback.
     */
    private Map<Byte, PushCallback> pushCallbacks = new HashMap<>();

    @Override
    public void onCreate(){
        super.onCreate();
        FileUtil.initDir("NetworkDemo");
        protocol = new NetProtocolImpl(getApplicationContext());
        // The service itself receives every push from the protocol, and notify then dispatches
        // each one by module.
        protocol.registPushCallback(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void registPushCallback(Byte moduleID, PushCallback callback){
        pushCallbacks.put(moduleID, callback);
    }

    public class ProtocolBinder extends Binder {
        public ProtocolService getService(){
            return ProtocolService.this;
        }
    }

    public NetProtocol getProtocol() {
        return protocol;
    }

    /**
     * Forwards a push to the callback registered for its module, if any.
     */
    @Override
    public void notify(PushParam pushParam) {
        // A push whose module has no registered callback is dropped without notice.
        PushCallback callback = pushCallbacks.get(pushParam.getModuleId());
        if(callback != null){
            callback.notify(pushParam);
        }
    }
}
