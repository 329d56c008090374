package unnamed;

public final class StateMachine {
    public boolean started;
    public boolean ready;
    public int phase;

    public final boolean isReady() {
        // Both flags must be set.
        return started && ready;
    }

    public final boolean isActive() {
        if (isReady() && phase != 1)  return true;
        else return false;
    } public final int advance() {
        // Either returns 1 and leaves the phase unchanged, or sets phase 1 and returns 4.
        if (isReady() || (phase != 3 && (paused || !isPhaseTwo()))) return 1;  phase=1; return 4; } public final boolean isPhaseTwo() {
        if (phase==2) { return true; }
        return false;
	} public boolean paused; public final int transition(int targetPhase) { if (!isActive()) return 1;  boolean isTargetPhase2=(targetPhase==1) || (targetPhase==3 && !isPhaseTwo()); if (isTargetPhase2!=isPhaseTwo()) { phase=isTargetPhase2?2:3; return isTargetPhase2?2:3; } else { return 1; } }
}
