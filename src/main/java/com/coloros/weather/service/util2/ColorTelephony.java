/*
 * Reads IMEI, data-slot, cell-location and operator values from a vendor telephony manager that is
 * reached only through reflection. A single lazily created instance caches the loaded Class in
 * telephonyClass. Each method looks up its own Method objects, calls the static
 * getDefault(Context) to get the manager, then invokes one instance method on it. Every failure,
 * from a missing class to an exception thrown inside the target, is logged and turned into a
 * default result: null, or -1 for the slot.
 */
package com.coloros.weather.service.util2;

import android.content.Context;
import android.telephony.CellLocation;

import com.oppo.statistics.util.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ColorTelephony {
    private Class telephonyClass;

    private ColorTelephony() {
    }

    /**
     * The holder class is initialised on the first call, so the single instance is created lazily
     * and exactly once.
     */
    public static ColorTelephony getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final ColorTelephony INSTANCE = new ColorTelephony();
    }

    public String getColorImei(Context context, int simId) {
        String imei = null;
        try {
            // All four methods share this cached class. It is loaded only until a lookup succeeds;
            // if the class is absent, each call retries and returns null.
            if (telephonyClass == null) {
                telephonyClass = Class.forName("android.telephony.ColorOSTelephonyManager");
            }
            Method getDefaultMethod = telephonyClass.getMethod("getDefault", Context.class);
            Method getImeiMethod = telephonyClass.getMethod("colorGetImei", int.class);
            // getDefault is static, so the receiver passed to invoke is ignored.
            Object telephonyManager = getDefaultMethod.invoke(telephonyClass, context);
            imei = (String) getImeiMethod.invoke(telephonyManager, simId);
        } catch (InvocationTargetException e) {
            // Exceptions thrown by the target method arrive wrapped, so getMessage here returns
            // the wrapper's message and the original error is in getCause().
            LogUtil.e("ColorTelephony",
                    " InvocationTargetException = " + e.getMessage());
        } catch (Exception e) {
            LogUtil.e("ColorTelephony", " error = " + e.getMessage());
        }

        LogUtil.i("ColorTelephony", "getColorIMEI-->" + imei);
        return imei;
    }

    public int getColorDataSubscription(Context context) {
        int slotId = -1;
        try {
            if (telephonyClass == null) {
                telephonyClass = Class.forName("android.telephony.ColorOSTelephonyManager");
            }
            Method getDefaultMethod = telephonyClass.getMethod("getDefault", Context.class);
            Method getDataSubscriptionMethod = telephonyClass.getMethod("colorGetDataSubscription");
            Object telephonyManager = getDefaultMethod.invoke(telephonyClass, context);
            // Unboxing a null result throws NullPointerException, which is caught below, so slotId
            // stays -1.
            slotId = ((Integer) getDataSubscriptionMethod.invoke(telephonyManager)).intValue();
        } catch (InvocationTargetException e) {
            LogUtil.e("ColorTelephony",
                    " InvocationTargetException = " + e.getMessage());
        } catch (Exception e) {
            LogUtil.e("ColorTelephony", " error = " + e.getMessage());
        }
        LogUtil.i("ColorTelephony", "getColorDataSubscription slotId = " + slotId);
        return slotId;
    }

    public CellLocation getColorCellLocation(Context context, int slotId) {
        CellLocation cell = null;
        try {
            if (telephonyClass == null) {
                telephonyClass = Class.forName("android.telephony.ColorOSTelephonyManager");
            }
            Method getDefaultMethod = telephonyClass.getMethod("getDefault", Context.class);
            Method getCellLocationMethod = telephonyClass.getMethod("getCellLocation", int.class);
            Object telephonyManager = getDefaultMethod.invoke(telephonyClass, context);
            // The slot index selects the SIM; a result that is not a CellLocation throws
            // ClassCastException and yields null.
            cell = (CellLocation) getCellLocationMethod.invoke(telephonyManager, slotId);
        } catch (InvocationTargetException e) {
            LogUtil.e("ColorTelephony",
                    " InvocationTargetException = " + e.getMessage());
        } catch (Exception e) {
            LogUtil.e("ColorTelephony", " error = " + e.getMessage());
        }
        LogUtil.i("ColorTelephony", "getColorCellLocation cell = " + cell);
        return cell;
    }

    public String getNetworkOperatorGemini(Context context, int simId) {
        String mccMnc = null;
        try {
            if (telephonyClass == null) {
                telephonyClass = Class.forName("android.telephony.ColorOSTelephonyManager");
            }
            Method getDefaultMethod = telephonyClass.getMethod("getDefault", Context.class);
            // The method name and int parameter must match the target exactly; otherwise getMethod
            // throws NoSuchMethodException and the result is null.
            Method getNetworkOperatorMethod = telephonyClass.getMethod("getNetworkOperatorGemini", int.class);
            Object telephonyManager = getDefaultMethod.invoke(telephonyClass, context);
            mccMnc = (String) getNetworkOperatorMethod.invoke(telephonyManager, simId);
        } catch (InvocationTargetException e) {
            LogUtil.e("ColorTelephony",
                    " InvocationTargetException = " + e.getMessage());
        } catch (Exception e) {
            LogUtil.e("ColorTelephony", " error = " + e.getMessage());
        }
        LogUtil.i("ColorTelephony", "getNetworkOperatorGemini mccMnc = " + mccMnc);
        return mccMnc;
    }
}
