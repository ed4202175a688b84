/*
 * Runs on the thread started by FskModulator.start() and feeds its AudioTrack until stopped is
 * set. It writes silence while idle; otherwise it writes the whole pending batch, returns to idle
 * and notifies the listener.
 */
package com.icbc.mpay.driver;

final class PlaybackLoop implements Runnable
{


    private FskModulator modulator;

    PlaybackLoop(FskModulator modulator)
    {
        this.modulator = modulator;
    }

    @Override
    public final void run()
    {
        do
        {
            if(modulator.stopped)
                return;
            // In stream mode the write blocks while the track buffer is full, so idle writes keep
            // the track fed with silence and pace this loop.
            if(modulator.silent)
            {
                if(modulator.track != null)
                    modulator.track.write(modulator.idleBuffer, 0, modulator.idleBuffer.length);
            } else
            if(modulator.pendingBuffers.size() > 0)
            {
                for(int i = 0; i < modulator.pendingBuffers.size(); i++)
                    if(modulator.track != null)
                        modulator.track.write(modulator.pendingBuffers.get(i), 0, modulator.pendingBuffers.get(i).length);

                // The modulator is marked idle and the list emptied before the callback, so a
                // frame queued from onBatchSent is not cleared.
                modulator.setIdle();
                modulator.pendingBuffers.clear();
                modulator.listener.onBatchSent();
            } else
            {
                // Reached when not silent but nothing is queued. An interrupt is only printed and
                // the loop continues.
                try
                {
                    Thread.sleep(100L);
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        } while(true);
    }
}
