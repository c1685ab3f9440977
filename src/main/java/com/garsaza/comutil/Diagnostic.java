package com.garsaza.comutil;

/**
 * The root type for all diagnostic messages.
 * @see Msg
*/

public interface Diagnostic extends Util {}
