package com.quanevex.system.monitor;

public final class LowPassFilter
{
    private float decay;
    protected int decayCount;
    private long periodMillis;
    private long remainderMillis;

    private LowPassFilter()
    {
        periodMillis = 25L;
        decay = 0.85F;
    }

    public LowPassFilter(byte ignored)
    {
        this();
    }

    public final float computeDecay(long l)
    {
        long l1 = l + remainderMillis;
        // Counts whole 25 ms periods, with the remainder carried from the last call. 100 ms gives
        // 4 periods and a result of 0.85^4 ≈ 0.522, and under 50 ms gives 0.85.
        long l2 = l1 / periodMillis;
        decayCount = 1 + decayCount;
        // Gaps above 20 periods return 0, which callers treat as a reset.
        if(l2 > 20L)
        {
            remainderMillis = 0L;
            return 0.0F;
        }
        float f = decay;
        for(int i = 0; (long)i < l2 - 1L; i++)
        {
            f *= decay;
        }

        remainderMillis = l1 - periodMillis * l2;
        return f;
    }

}
