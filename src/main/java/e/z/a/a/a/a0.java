/*
 * Subclass of z in which most overrides have empty bodies or return fixed constants. Only g1 does
 * real work, adding each event to the list that q_2 stores. The boolean overrides return fixed
 * answers that do not depend on their arguments.
 */
package e.z.a.a.a;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class a0 extends z {

    @Override
    public void g1(String eventName, JSONObject eventProperties) {
        // Pairs the event name with its properties in one queued entry.
        m_2 pendingEvent = new m_2(eventName, eventProperties);

        // Drops the oldest queued event once the queue holds more than 500.
        LinkedList<m_2> pendingEvents = q_2.i();
        // The check runs before the add, so the list tops out at 501: a size of 501 drops to 500,
        // then grows back to 501.
        if (pendingEvents.size() > 500) {
            pendingEvents.removeFirst();
        }
        pendingEvents.add(pendingEvent);
        // The changed list is handed back to q_2 after it is changed.
        q_2.t(pendingEvents);
    }

    @Override
    public List<Class> C0() {
        return new ArrayList<>();
    }

    @Override
    public int A0() {
        return 15000;
    }

    @Override
    public long E0() {
        // 33554432 equals 2^25, that is 32 × 1024 × 1024.
        return 33554432L;
    }

    @Override
    public JSONObject l() {
        return new JSONObject();
    }

    @Override
    public boolean a(z.j_2 networkType) {
        // Returns true for any network type passed in.
        return true;
    }

    @Override
    public boolean M() {
        return true;
    }

    @Override
    public void a0(z.k_2 mode) {
    }

    @Override
    public void k(boolean enable) {
    }

    @Override
    public boolean K0() {
        return false;
    }

    @Override
    public boolean Q0() {
        return false;
    }

    @Override
    public void Y0(int threshold) {
    }

    @Override
    public void v(int interval) {
    }

    @Override
    public void s0() {
    }

    @Override
    public boolean M0() {
        return false;
    }

    @Override
    public int g() {
        return 30000;
    }

    @Override
    public String f() {
        // Returns null, so callers must handle a null string here and in the other String
        // overrides below.
        return null;
    }

    @Override
    public String j() {
        return null;
    }

    @Override
    public boolean T() {
        return false;
    }

    @Override
    public String m() {
        return null;
    }

    @Override
    public int z0() {
        // Fixed at 100 regardless of state.
        return 100;
    }

    @Override
    public void V0() {
    }

    @Override
    public void R0(String eventName, JSONObject properties) {
    }

    @Override
    public void S0() {
    }

    @Override
    public void i1(String dynamicProperty, boolean dynamicPropertyResult) {
    }

    @Override
    public void j1(String dynamicPropertyName, JSONObject properties) {

    }

    @Override
    public void a1(String dynamicPropertyCallback, boolean clearOldValue) {
    }

    @Override
    public boolean N0() {
        return false;
    }

    @Override
    public void b(String time) {
    }

    @Override
    public void T0(JSONObject properties) {
    }

    @Override
    public void i0(e.z.a.a.a.j_2 operateType, String actionName, JSONObject actionProperties, String path) {

    }

    @Override
    public void e(String channelName) {
    }

    @Override
    public void h(boolean enable) {
    }

    @Override
    public void r0() {
    }

    @Override
    public String H0() {
        return null;
    }

    @Override
    public void t0() {
    }

    @Override
    public void v0() {
    }

    @Override
    public String w0(boolean z) {
        return null;
    }

    @Override
    public boolean P0(Class<?> cls) {
        // False for every class, while J0 below returns true for every class.
        return false;
    }

    @Override
    public void U0(f0 dynamicProperties) {
    }

    @Override
    public boolean J0(Class<?> cls) {
        return true;
    }

    @Override
    public void i(String eventName) {
    }

    @Override
    public void q() {
    }

    @Override
    public void r() {
    }

    @Override
    public void X0(int lastDayOfMonth) {
    }

    @Override
    public void f1() {
    }

    @Override
    public void b1(int networkType) {
    }

    @Override
    public boolean L0(int networkType) {
        // True for any network type value.
        return true;
    }

}
