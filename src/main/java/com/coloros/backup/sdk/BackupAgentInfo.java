/*
 * Parcelable record that identifies an agent by module type and by the package and class of its
 * service, and carries a digit-coded agentCode and a version code. writeToParcel and CREATOR's
 * readFromParcel handle the five fields in the same order, which the round trip depends on. Three
 * predicates read single decimal digits of agentCode and return false while the code is unset
 * (-1).
 */
package com.coloros.backup.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class BackupAgentInfo implements Parcelable {
    public int moduleType;
    public String packageName;
    public int agentCode = -1;//-1 when unset; the thousands digit marks CMCC use, the hundreds digit the group
    public int agentVersionCode = 1;
    public String className;

    public BackupAgentInfo() {
    }

    public BackupAgentInfo(int moduleType) {
        this.moduleType = moduleType;
    }

    public BackupAgentInfo(int moduleType, int agentCode) {
        this.moduleType = moduleType;
        this.agentCode = agentCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay in step with readFromParcel in CREATOR.
        dest.writeInt(moduleType);
        dest.writeString(packageName);
        dest.writeInt(agentCode);
        dest.writeInt(agentVersionCode);
        dest.writeString(className);
    }

    /**
     * Reads the thousands digit: 1100 gives 1100/1000 = 1, and 1 % 10 = 1, so true; 2100 gives 2,
     * so false; the unset value -1 gives false.
     */
    public boolean isCmccUse() {
        if (agentCode != -1) {
            if (((agentCode / 1000) % 10) != 1) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Reads the hundreds digit: 1100 gives 1100/100 = 11, and 11 % 10 = 1, so true; 1000 gives 0,
     * so false.
     */
    public boolean isSystemGroup() {
        if (agentCode != -1) {
            if (((agentCode / 100) % 10) != 1) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * True when the hundreds digit is 0: 1000 gives 10 % 10 = 0, so true. The unset value -1
     * returns false and is not read as a zero digit.
     */
    public boolean isPersonalGroup() {
        if (agentCode != -1) {
            if (((agentCode / 100) % 10) != 0) {
                return false;
            }
            return true;
        }
        return false;
    }

    public static final Parcelable.Creator<BackupAgentInfo> CREATOR = new Parcelable.Creator<BackupAgentInfo>() {

        @Override
        public BackupAgentInfo createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public BackupAgentInfo[] newArray(int size) {
            return createArray(size);
        }

        // Fields are read in exactly the order writeToParcel wrote them.
        public BackupAgentInfo readFromParcel(Parcel source) {
            BackupAgentInfo info = new BackupAgentInfo();
            info.moduleType = source.readInt();
            info.packageName = source.readString();
            info.agentCode = source.readInt();
            info.agentVersionCode = source.readInt();
            info.className = source.readString();
            return info;
        }

        public BackupAgentInfo[] createArray(int size) {
            return new BackupAgentInfo[size];
        }

    };

    @Override
    public int hashCode() {
        // Only packageName and className feed the hash, and a null counts as 0; moduleType,
        // agentCode and agentVersionCode do not affect it.
        int result = 17;
        result = 31 * result + (packageName == null ? 0 : packageName.hashCode());
        result = result + (className == null ? 0 : className.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "BackupAgentInfo :  moduleType = " + moduleType + " packageName = " + packageName + " agentCode = " + agentCode + " agentVersionCode = " + agentVersionCode + " className = " + className;
    }
}
