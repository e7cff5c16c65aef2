/*
 * Holds two independent boolean flags, both false until set.
 */
package tr.ixvoza.app.c;

public class StateFlags {
    private boolean first;
    private boolean second;

    public boolean getFirst() {
        return first;
    }

    public boolean getSecond() {
        return second;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setSecond(boolean second) {
        this.second = second;
    }
}
