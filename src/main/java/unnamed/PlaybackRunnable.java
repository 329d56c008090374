/*
 * Each loop pass renders one block under the mixer's monitor and packs it into a reused direct
 * buffer. It writes the buffer with a blocking write, then advances the shared frame counter under
 * the sync monitor; the track is always released on exit.
 */
package unnamed;

import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The audio thread: renders 256-frame blocks and writes them to the track as native-order floats
 * until the player stops or starts a newer generation. It never takes the player's monitor, which
 * close() holds while joining this thread.
 */
public final class PlaybackRunnable implements Runnable {
    public final PercussionPlayer player;
    public final AudioTrack track;
    public final long generation;

    public PlaybackRunnable(PercussionPlayer player, AudioTrack track, long generation) {
        this.player = player;
        this.track = track;
        this.generation = generation;
    }

    @Override
    public final void run() {
        PercussionPlayer player = this.player;
        SyncState sync = player.sync;
        // Each block is 256 samples, about 5.3 ms of the engine's 48 kHz output.
        float[] block = new float[256];
        // Four bytes per float sample, in the native byte order that float PCM writes expect.
        ByteBuffer bytes = ByteBuffer.allocateDirect(block.length * 4).order(ByteOrder.nativeOrder());
        long written = 0;
        try {
            // The generation check lets a newer start retire this thread even while running stays
            // true.
            while (player.running && player.generation == generation) {
                synchronized (player.mixer) {
                    // render() takes sync.framePosition as the block's first frame, before this
                    // block advances it.
                    player.mixer.render(block, block.length, sync.framePosition, sync);
                }
                bytes.clear();
                for (float sample : block) bytes.putFloat(sample);
                // flip() sets the limit to the 1024 bytes just written and rewinds the buffer for
                // the write.
                bytes.flip();
                // A negative answer means the output device is gone; the stop runs on the main
                // thread.
                if (track.write(bytes, bytes.limit(), AudioTrack.WRITE_BLOCKING) < 0) {
                    // Only the current generation may stop the player, so a stale thread cannot
                    // stop newer playback.
                    if (player.generation == generation) player.stopTask.run();
                    break;
                }
                synchronized (sync) {
                    // Advanced only after a successful write, so framePosition counts the frames
                    // handed to the track.
                    sync.framePosition += block.length;
                }
                written += block.length;
                // Counts only the frames this thread wrote, starting from 0 for each generation.
                player.playbackFrame = written;
            }
        } finally {
            // Released in finally, so the track is freed even if rendering throws.
            track.release();
        }
    }
}
