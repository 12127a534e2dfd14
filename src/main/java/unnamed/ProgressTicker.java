/*
 * Runs as a background task that turns the time spent in the game's current load step into a
 * 0–4096 fixed-point progress value and repaints. It polls every 200 ms and rereads game.loadStep
 * on each pass, so the game drives which stage is timed. It stops once loadStep reaches the seven
 * stage durations.
 */
package unnamed;

public final class ProgressTicker implements Runnable
{
    private GameScreen game;
    private int[] stageDurations = { 20000, 10000, 10000, 10000, 10000, 10000, 10000 };

    public ProgressTicker(GameScreen game)
    {
        this.game = game;
    }

    public final void run()
    {
        long startTime = 0L;
        for (int i = game.loadStep; i < this.stageDurations.length; i = game.loadStep)
        {
            // A negative step only sleeps and polls again.
            if (i >= 0)
            {
                // The game signals a fresh step by setting progress to -1; the timer restarts
                // then, and the value written below clears that marker.
                if (game.loadStepProgress == -1)
                    startTime = System.currentTimeMillis();
                int elapsed = (int)(System.currentTimeMillis() - startTime);
                // Scaled by 4096 and capped there, for example 5000 ms into the 20000 ms first
                // stage gives (5000 << 12) / 20000 = 1024, a quarter.
                game.loadStepProgress = Math.min((elapsed << 12) / this.stageDurations[i], 4096);
                game.repaintNow();
            }
            try
            {
                Thread.sleep(200L);
            }
            catch (Exception e) {
            }
        }
    }
}
