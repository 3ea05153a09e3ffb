package com.valsafen.tthero.base;

/**
 * Marks a platform activity; has no members. HPActivity implements it.
 */
public interface HpBaseIPlatform 
{	
}
