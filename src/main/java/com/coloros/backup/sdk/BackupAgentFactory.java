/*
 * Finds backup or restore agents published as services by installed packages, loads each service's
 * factory class through reflection and collects the agents in a SparseArray keyed by module type.
 * loadBackupAgents and loadRestoreAgents each pass two intent actions to the private
 * loadAgentsByIntent. That method queries the services with their metadata, builds each agent with
 * createBackupAgent and sorts it as plain, group or child by the GROUP_TYPE metadata. In a second
 * pass each child is attached to the group agent that has the same group name, and a child with no
 * such group is listed on its own only when its metadata allows that. When loading fails with a
 * linkage, cast or other exception, a mismatch broadcast names the failing component.
 */
package com.coloros.backup.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.SparseArray;

import com.coloros.backup.sdk.utils.MyLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackupAgentFactory {
    public static final String TAG = "BackupRestore BackupAgentFactory";
    private static final String BACKUP_AGENT_INTENT = "com.oppo.backup.backup_service";
    private static final String BACKUP_AGENT_IPC_INTENT = "com.oppo.backup.backup_ipc_service";
    private static final String RESTORE_AGENT_INTENT = "com.oppo.backup.restore_service";
    private static final String RESTORE_AGENT_IPC_INTENT = "com.oppo.backup.restore_ipc_service";
    private static final String MISMATCH = "coloros.action.backup.jar.mismatch";
    public static final String PACKAGE_TAG_NEW = "com.coloros.backuprestore";
    public static final String PACKAGE_TAG_OLD = "com.oppo.backuprestore";

    /**
     * Returns null when the package is skipped or any step fails. Each failure is logged, and the
     * linkage, cast and general-exception cases also broadcast the MISMATCH action addressed to
     * the service's component.
     */
    public static BackupAgent createBackupAgent(Context context, ResolveInfo info) {
        BackupAgent agent = null;
        try {
            long startTime = System.currentTimeMillis();
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(info.serviceInfo.packageName, 0);
            MyLogger.logI(TAG, "createBackupAgent appPath:" + applicationInfo.publicSourceDir);
            // A package that is not a system app and whose signature does not match the host's is
            // skipped; a system app is accepted whatever its signature.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && pm.checkSignatures(context.getPackageName(), info.serviceInfo.packageName) != PackageManager.SIGNATURE_MATCH) {
                MyLogger.logE(TAG, "createBackupAgent skip package:" + info.serviceInfo.packageName);
                return null;
            }
            // CONTEXT_INCLUDE_CODE makes the package context carry a class loader for that
            // package's code, and this loader is used below for packages outside the host.
            Context packageContext = context.createPackageContext(info.serviceInfo.packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            MyLogger.logI(TAG, "createBackupAgent appPath:" + packageContext.getClassLoader());
            ClassLoader loader = packageContext.getClassLoader();
            Class clazz;
            // For the two host package names the service class is resolved through Class.forName
            // from this class's own loader, and the foreign loader is not touched.
            if (PACKAGE_TAG_NEW.equals(info.serviceInfo.packageName) || PACKAGE_TAG_OLD.equals(info.serviceInfo.packageName)) {
                clazz = Class.forName(info.serviceInfo.name);
            } else {
                // let the foreign package's class loader delegate to this app's loader
                Field parentField = ClassLoader.class.getDeclaredField("parent");
                parentField.setAccessible(true);
                parentField.set(loader, context.getClassLoader());
                clazz = loader.loadClass(info.serviceInfo.name);
            }
            // The service class needs a public no-argument constructor. If the class does not
            // implement IBackupAgentFactory, the assignment below throws ClassCastException, which
            // the mismatch branch handles.
            Constructor<IBackupAgentFactory> constructor = clazz.getConstructor();
            IBackupAgentFactory factory = constructor.newInstance();
            if (factory == null) {
                MyLogger.logI(TAG, "createBackupAgent error:" + info.serviceInfo.packageName + ", " + info.serviceInfo.name);
            } else {
                agent = factory.createBackupAgent(context);
                // The service's package and class names overwrite whatever the agent's info held,
                // so every agent carries the identity of the service it came from.
                agent.getBackupAgentInfo().packageName = info.serviceInfo.packageName;
                agent.getBackupAgentInfo().className = info.serviceInfo.name;
                MyLogger.logI(TAG, "createBackupAgent time:" + (System.currentTimeMillis() - startTime));
            }

        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            MyLogger.logE(TAG, "createBackupAgent NameNotFoundException" + nameNotFoundException);
        } catch (ClassNotFoundException classNotFoundException) {
            MyLogger.logE(TAG, "createBackupAgent ClassNotFoundException" + classNotFoundException);
        } catch (NoSuchMethodException methodException) {
            MyLogger.logE(TAG, "createBackupAgent NoSuchMethodException" + methodException);
        } catch (IllegalArgumentException argumentException) {
            MyLogger.logE(TAG, "createBackupAgent IllegalArgumentException" + argumentException);
        } catch (InstantiationException instantiationException) {
            MyLogger.logE(TAG, "createBackupAgent InstantiationException" + instantiationException);
        } catch (IllegalAccessException illegalAccessException) {
            MyLogger.logE(TAG, "createBackupAgent IllegalAccessException" + illegalAccessException);
        } catch (InvocationTargetException targetException) {
            MyLogger.logE(TAG, "createBackupAgent InvocationTargetException" + targetException);
        } catch (NoSuchFieldException noSuchFieldException) {
            MyLogger.logE(TAG, "createBackupAgent NoSuchFieldException" + noSuchFieldException);
        } catch (IncompatibleClassChangeError incompatibleClassChangeError) {
            // IncompatibleClassChangeError is an Error, not an Exception, so it needs its own
            // catch; the general Exception clause below would not catch it.
            MyLogger.logE(TAG, "createBackupAgent IncompatibleClassChangeError" + incompatibleClassChangeError);
            Intent intent = new Intent(MISMATCH);
            intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
            context.sendBroadcast(intent);
        } catch (ClassCastException classCastException) {
            MyLogger.logE(TAG, "createBackupAgent ClassCastException" + classCastException);
            Intent intent = new Intent(MISMATCH);
            intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
            context.sendBroadcast(intent);
        } catch (Exception e) {
            MyLogger.logE(TAG, "createBackupAgent otherException" + e);
            Intent intent = new Intent(MISMATCH);
            intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
            context.sendBroadcast(intent);
        }
        return agent;
    }

    public static SparseArray<BackupAgent> loadBackupAgents(Context context) {
        // Services for both the plain and the IPC backup actions are collected into one result.
        Intent backIntent = new Intent(BACKUP_AGENT_INTENT);
        Intent backupIPCIntent = new Intent(BACKUP_AGENT_IPC_INTENT);
        return loadAgentsByIntent(context, new Intent[] {backIntent, backupIPCIntent});
    }

    public static SparseArray<BackupAgent> loadRestoreAgents(Context context) {
        // Services for both the plain and the IPC restore actions are collected into one result.
        Intent restoreIntent = new Intent(RESTORE_AGENT_INTENT);
        Intent restoreIPCIntent = new Intent(RESTORE_AGENT_IPC_INTENT);
        return loadAgentsByIntent(context, new Intent[] {restoreIntent, restoreIPCIntent});
    }

    public static SparseArray<BackupAgent> loadAgents(Context context, Intent intent) {
        return null;
    }

    public static SparseArray<BackupAgent> loadAgentsByIntent(Context context, Intent intent) {
        return null;
    }

    /**
     * Keys in the result are module types, so a later agent with the same module type replaces an
     * earlier one.
     */
    private static SparseArray<BackupAgent> loadAgentsByIntent(Context context, Intent[] intents) {
        SparseArray<BackupAgent> result = new SparseArray<>();
        Map<BackupAgent, String> groupAgentMap = new HashMap<BackupAgent, String>();
        Map<BackupAgent, String> childAgentMap = new HashMap<BackupAgent, String>();
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfos = null;
        for (Intent intent : intents) {
            // The first query's list becomes the combined list, and the matches from later intents
            // are appended to it.
            List<ResolveInfo> resolveInfo = pm.queryIntentServices(intent, PackageManager.GET_META_DATA);
            if (resolveInfos != null) {
                resolveInfos.addAll(resolveInfo);
            } else {
                resolveInfos = resolveInfo;
            }
        }

        if (resolveInfos != null && resolveInfos.size() != 0) {
            int count = resolveInfos.size();
            for (int i = 0; i < count; i++) {
                ResolveInfo info = resolveInfos.get(i);
                MyLogger.logI(TAG, "createBackupAgent :" + info.serviceInfo.packageName + ", " + info.serviceInfo.name);
                Bundle metaData = info.serviceInfo.metaData;
                String groupName = null;
                // With no metadata, or a GROUP_TYPE of 0, the agent is plain. The group name and
                // the alone flag are read only for a nonzero group type, and a missing GROUP_ALONE
                // key yields false through Bundle.getBoolean's default.
                int groupType = 0;
                boolean canAlone = true;
                if (null != metaData) {
                    groupType = metaData.getInt("com.coloros.backuprestore.GROUP_TYPE", 0);
                    if (0 != groupType) {
                        groupName = metaData.getString("com.coloros.backuprestore.GROUP_NAME");
                        canAlone = metaData.getBoolean("com.coloros.backuprestore.GROUP_ALONE");
                    }
                }
                BackupAgent agent = createBackupAgent(context, info);
                if (agent != null) {
                    MyLogger.logD(TAG,"type == " + agent.getBackupAgentInfo().moduleType + " -- groupType == " + groupType);
                    // 2: child agent, 1: group agent
                    if (2 == groupType) {
                        // Child agents stay out of the result until the grouping pass below
                        // decides whether they are attached or listed alone.
                        childAgentMap.put(agent, groupName);
                        agent.setIsChildAgent(true);
                        agent.setCanAlone(canAlone);
                    } else {
                        // Group agents are remembered by name so that children can find them, and
                        // they are also listed directly; any group type other than 1 or 2 falls
                        // through to the plain case.
                        if (1 == groupType) {
                            groupAgentMap.put(agent, groupName);
                            result.put(agent.getBackupAgentInfo().moduleType, agent);
                        } else {
                            result.put(agent.getBackupAgentInfo().moduleType, agent);
                        }
                    }

                } else {
                    MyLogger.logE(TAG, "createBackupAgent error:" + info.serviceInfo.packageName + ", " + info.serviceInfo.name);
                }
            }
        }
        if (null != childAgentMap) {//将child agent添加到group agent
            // Each child is attached to the first group agent found whose name equals the child's
            // group name, and that group agent is treated as a BackupGroupAgent.
            for (BackupAgent childAgent : childAgentMap.keySet()) {
                String groupName = childAgentMap.get(childAgent);
                boolean isExist = false;
                boolean canAlone = true;
                for (BackupAgent groupAgent : groupAgentMap.keySet()) {
                    if (groupName.equals(groupAgentMap.get(groupAgent))) {
                        isExist = true;
                        ((BackupGroupAgent) groupAgent).setChildAgent(childAgent.getBackupAgentInfo().moduleType, childAgent);
                        // The child records the module type of the group that owns it.
                        childAgent.setGroupType(groupAgent.getBackupAgentInfo().moduleType);
                        break;
                    }
                }

                // An attached child never enters the result. An unattached child enters the result
                // only if its alone flag is set: a child with GROUP_ALONE true and no matching
                // group is listed with isAlong true, while one without the key is dropped.
                if (isExist) {
                    canAlone = false;
                } else {
                    if (childAgent.getCanAlone()) {
                        canAlone = true;
                    } else {
                        canAlone = false;
                    }
                }
                if (canAlone) {
                    childAgent.setIsAlong(true);
                    result.put(childAgent.getBackupAgentInfo().moduleType, childAgent);
                }
            }
        }
        return result;
    }
}
