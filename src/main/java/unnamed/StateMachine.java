/*
 * Play state tracker: isReady needs started and ready, isActive also needs phase other than 1,
 * phase 2 means playing and 3 means stopped.
 */
package unnamed;

public final class StateMachine {
    public boolean started;
    public boolean ready;
    public int phase;

    public final boolean isReady() {
        return started && ready;
    }

    public final boolean isActive() {
        if (isReady() && phase != 1)  return true;
        else return false;
    } public final int advance() {
        if (isReady() || (phase != 3 && (visible || !isPlaying()))) return 1;  phase=1; return 4; } public final boolean isPlaying() {
        if (phase==2) { return true; }
        // Request 1 plays and request 3 toggles. Example: active and playing (phase 2), request 3
        // sets phase 3 and returns 3; a request that changes nothing returns 1.
        return false;
	} public boolean visible; public final int transition(int request) { if (!isActive()) return 1;  boolean play=(request==1) || (request==3 && !isPlaying()); if (play!=isPlaying()) { phase=play?2:3; return play?2:3; } else { return 1; } }
}
