/*
 * Stand-in for the phone's messaging (JSR-120), which no registry serves for MicroEmulator.
 * Only the members that Game.sendSms calls.
 */
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);
}
