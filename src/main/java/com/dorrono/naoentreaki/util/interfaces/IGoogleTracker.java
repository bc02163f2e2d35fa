package com.dorrono.naoentreaki.util.interfaces;

/**
 * Fornece o nome da tela usado no rastreio.
 */
public interface IGoogleTracker {
    /**
     * Implementations choose the name; this interface sets no rule on null or format.
     */
    String getTrackViewName();
}
