package com.sun.run.pedometer.pedometer;

/**
 * Only a field type in RunActivity; nothing calls a member.
 */
public class PedometerSettings {
}
