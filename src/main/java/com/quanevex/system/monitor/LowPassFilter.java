package com.quanevex.system.monitor;

public final class LowPassFilter
{
    private float decay;
    protected int decayCount;
    private long periodMillis;
    private long remainderMillis;

    public LowPassFilter()
    {
        periodMillis = 25L;
        decay = 0.85F;
    }

    public final float computeDecay(long gapMillis)
    {
        long elapsedMillis = gapMillis + remainderMillis;
        // Counts whole 25 ms periods, with the remainder carried from the last call. 100 ms gives
        // 4 periods and a result of 0.85^4 ≈ 0.522, and under 50 ms gives 0.85.
        long periods = elapsedMillis / periodMillis;
        decayCount = 1 + decayCount;
        // Gaps above 20 periods return 0, which callers treat as a reset.
        if(periods > 20L)
        {
            remainderMillis = 0L;
            return 0.0F;
        }
        float factor = decay;
        for(int i = 0; i < periods - 1L; i++)
        {
            factor *= decay;
        }

        remainderMillis = elapsedMillis - periodMillis * periods;
        return factor;
    }

}
