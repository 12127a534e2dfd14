package unnamed;

final class MidiPlayer
{
    SoundPlayer queue = new SoundPlayer();
    private BaseCanvas bank;
    private int[] slotIds = new int[6];
    private int slotCount = 0;

    MidiPlayer(BaseCanvas bank)
    {
        this.bank = bank;
        queue.initialize(6, 6);
    }

    final void queueSound(int id)
    {
        if (indexOf(id) != -1)
            return;
        try
        {
            this.bank.loadResource(id);
            int ptr2 = (short)(this.bank.spriteSizes[(id + 1)] & 0xFFFF);
            int bPtr = (short)(this.bank.spriteSizes[ptr2] >> 16);
            int ofs = this.bank.spriteSizes[id];
            int end = (short)(this.bank.spriteSizes[(id + 1)] >> 16);
            byte[] data = new byte[end];
            for (int i = 0; i < end; i++)
                data[i] = this.bank.blocks[bPtr][(i + ofs)];
            String mimeType = "audio/midi";
            slotIds[slotCount] = id;
            int index = slotCount++;
            if (index >= 0 && queue.clips[index] == null)
            {
                queue.clips[index] = data;
                queue.mimeTypes[index] = mimeType;
                queue.setVolume(index, 100);
            }
            this.bank.releaseResource(id);
        }
        catch (Exception localException) {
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
        if (queue.lock != null)
        {
            synchronized (queue.lock)
            {
                if (queue.currentIndex != -1)
                    queue.play(queue.currentIndex, 0);
            }
        }
    }

    final void applyVolume(boolean paused)
    {
        int volume = bank.soundLevel * 100 / 5;
        queue.setVolume(-1, volume);
    }
}
