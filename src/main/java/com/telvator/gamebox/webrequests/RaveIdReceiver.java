/*
 * Adapts bfgRave's ready callback by passing the Rave id straight to the starter's receiveRaveId,
 * which starts the request only once the game token is also in.
 */
package com.telvator.gamebox.webrequests;

import com.telvator.bfglib.bfgreporting.bfgRave;
import com.telvator.gamebox.webrequests.patientwebrequeststarters.PatientWebRequestStarter;

/**
 * Hands the Rave id to its request starter.
 */
public class RaveIdReceiver implements bfgRave.RaveReadyListener
{
    private final PatientWebRequestStarter patientWebRequestStarter;

    public RaveIdReceiver(PatientWebRequestStarter patientWebRequestStarter)
    {
        this.patientWebRequestStarter = patientWebRequestStarter;
    }

    @Override
    public void onRaveReady(String raveId)
    {
        patientWebRequestStarter.receiveRaveId(raveId);
    }
}
