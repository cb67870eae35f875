package com.cyderia.draw.output;

/**
 * Output for the text tools (text, word select, word wallet). The text being edited lies in its
 * own component over the page, so the page image and rectangle of OutputHandler are all there
 * is to paint.
 */
public class TextOutputHandler extends OutputHandler {
}
