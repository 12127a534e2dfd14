/*
 * Copies MIDI data out of the bank's resource blocks into the slots of a SoundPlayer, and controls
 * replay and overall volume. queueSound loads a resource, finds its bytes through the bank's
 * resource table, copies them into a new array, and stores it in the next slot. It records the id
 * in slotIds so that indexOf can map an id to its slot, and so that an id already queued is
 * skipped.
 */
package unnamed;

final class MidiPlayer
{
    SoundPlayer clipPlayer = new SoundPlayer();
    private BaseCanvas bank;
    /**
     * Slot index to sound id, six entries, the same count passed to clipPlayer.initialize; only
     * the first slotCount entries are valid.
     */
    private int[] slotIds = new int[6];
    private int slotCount = 0;

    MidiPlayer(BaseCanvas bank)
    {
        this.bank = bank;
        clipPlayer.initialize(6, 6);
    }

    final void queueSound(int id)
    {
        if (indexOf(id) != -1)
            return;
        try
        {
            this.bank.loadResource(id);
            // The low 16 bits of the id's second table word index a record whose high 16 bits give
            // the block number, while the high 16 bits of that second word give the byte length
            // and the first word gives the offset within the block.
            int record = (short)(this.bank.resourceTable[(id + 1)] & 0xFFFF);
            int block = (short)(this.bank.resourceTable[record] >> 16);
            int offset = this.bank.resourceTable[id];
            int length = (short)(this.bank.resourceTable[(id + 1)] >> 16);
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++)
                data[i] = this.bank.blocks[block][(i + offset)];
            String mimeType = "audio/midi";
            // The id is recorded and the slot count advanced before the slot is checked, so an
            // already filled clip slot keeps its data but still counts as used.
            slotIds[slotCount] = id;
            int index = slotCount++;
            if (index >= 0 && clipPlayer.clips[index] == null)
            {
                clipPlayer.clips[index] = data;
                clipPlayer.mimeTypes[index] = mimeType;
                clipPlayer.setVolume(index, 100);
            }
            // Safe to release here because the bytes were already copied into data.
            this.bank.releaseResource(id);
        }
        catch (Exception e) {
        }
    }

    int indexOf(int soundId)
    {
        for (int i = 0; i < slotCount; i++)
            if (slotIds[i] == soundId)
                return i;
        return -1;
    }

    final void restart()
    {
        if (clipPlayer.lock != null)
        {
            synchronized (clipPlayer.lock)
            {
                // Under the player's lock, restarts the current clip from position 0; nothing
                // happens when no clip is current (-1).
                if (clipPlayer.currentIndex != -1)
                    clipPlayer.play(clipPlayer.currentIndex, 0);
            }
        }
    }

    final void applyVolume(boolean paused)
    {
        // Maps the bank's sound level onto 0–100 in steps of 20, for example level 3 gives 3 * 100
        // / 5 = 60.
        int volume = bank.soundLevel * 100 / 5;
        clipPlayer.setVolume(-1, volume);
    }
}
