// Stand-in for the Baidu location SDK's BDAbstractLocationListener: a BDLocationListener that may
// also take diagnostic messages (this stand-in sends none).
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {
    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
    }
}
