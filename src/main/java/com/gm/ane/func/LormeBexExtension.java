/*
 * Exposes five SDK calls to AIR. createContext returns a context whose function map binds each
 * name to an SDKFunction. That function reads its FREObject arguments by position and forwards
 * them to the shared LormeBexSDK instance.
 */
package com.gm.ane.func;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.HashMap;
import java.util.Map;

//AIR扩展的入口：创建上下文，上下文的函数按LormeBexSDK的参数顺序读取参数并调用它
public class LormeBexExtension implements FREExtension {

  private static final String TAG = "LormeBexExtension";

  @Override
  public void initialize() {
  }

  @Override
  public FREContext createContext(String contextType) {
    // contextType is ignored, so every context is the same.
    return new FREContext() {
      @Override
      public Map<String, FREFunction> getFunctions() {
        // A fresh map is built on every call, and get returns null for any name not in the list.
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        for (String name : new String[] { "initSDK", "login", "logout", "pay", "checkRisk" }) {
          functions.put(name, new SDKFunction(name));
        }
        return functions;
      }

      @Override
      public void dispose() {
      }
    };
  }

  @Override
  public void dispose() {
  }

  private static class SDKFunction implements FREFunction {
    private final String name;

    SDKFunction(String name) {
      this.name = name;
    }

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
      LormeBexSDK sdk = LormeBexSDK.getIntance();
      try {
        switch (name) {
          case "initSDK":
            // Positions 0 to 3 are strings and 4 to 6 are booleans; fewer than seven arguments
            // throws inside the try and is only logged.
            sdk.initSDK(context, args[0].getAsString(), args[1].getAsString(), args[2].getAsString(),
                args[3].getAsString(), args[4].getAsBool(), args[5].getAsBool(), args[6].getAsBool());
            break;
          case "login":
            sdk.login();
            break;
          case "logout":
            sdk.logout();
            break;
          case "pay":
            sdk.pay(args[0].getAsString(), args[1].getAsString(), args[2].getAsString(), args[3].getAsString(),
                args[4].getAsDouble(), args[5].getAsString(), args[6].getAsString());
            break;
          case "checkRisk":
            sdk.checkRisk();
            break;
        }
      } catch (Exception e) {
        // the runtime's getters throw when an argument has another type
        Log.e(TAG, name + " failed", e);
      }
      // Always null whatever the outcome, so the caller learns nothing from the return value.
      return null;
    }
  }
}
