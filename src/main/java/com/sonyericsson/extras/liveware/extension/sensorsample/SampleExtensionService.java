/*
 * Hands the host a new SampleSensorControl for every control request, built from the asking host's
 * package name and this service.
 */
package com.sonyericsson.extras.liveware.extension.sensorsample;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

/**
 * The extension service the host binds; it creates the control for the watch that asks.
 */
public class SampleExtensionService extends ExtensionService {

    @Override
    public ControlExtension createControlExtension(String hostAppPackageName) {
        return new SampleSensorControl(hostAppPackageName, this);
    }
}
