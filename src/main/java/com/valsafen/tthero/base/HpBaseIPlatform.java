package com.valsafen.tthero.base;

/**
 * Has no members; nothing in these files implements or references it.
 */
public interface HpBaseIPlatform 
{	
}
