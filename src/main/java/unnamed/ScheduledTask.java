/*
 * Runs one of three actions on a PlaybackManager, chosen by mode: 0 calls scheduleResume(0L,
 * false), 1 posts a mode-2 task to the handler, and any other mode stops playback.
 */
package unnamed;

public final class ScheduledTask implements Runnable {

  public final byte mode;

  public final PlaybackManager host;

  public ScheduledTask(PlaybackManager host, byte mode) {
    this.mode = mode;
    this.host = host;
  }

  @Override
  public final void run() {
    PlaybackManager host = this.host;
    switch (mode) {
      case 0:
        host.scheduleResume(0L, false);
        break;
      case 1:
        host.handler.post(new ScheduledTask(host, (byte) 2));
        break;
      default:
        host.stopPlayback();
        break;
    }
  }
}
