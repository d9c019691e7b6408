/*
 * Stand-in for the SmartExtension SDK's sensor event; the control only names the type.
 */
package com.sonyericsson.extras.liveware.extension.util.sensor;

/**
 * Has none of the real event's values, accuracy or timestamp.
 */
public class AccessorySensorEvent {
}
