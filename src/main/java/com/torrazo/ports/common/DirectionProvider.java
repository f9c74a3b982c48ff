package com.torrazo.ports.common;

/**
 * Base class for the direction overrides handed to VerilogPortExtractor.
 */
public abstract class DirectionProvider implements IDirectionProvider
{
}
