package com.dravivan.basePro.module.fhttp;

public interface FHttpProgressor {
    /**
     * Percent done (0..100) of the transfer for fileId.
     */
    public void publicProgress(String fileId, int progress);
}
