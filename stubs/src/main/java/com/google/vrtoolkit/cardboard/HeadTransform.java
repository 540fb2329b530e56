// Stand-in for the Google Cardboard SDK's com.google.vrtoolkit.cardboard.HeadTransform: the head's
// pose for a frame. Nothing reads it here; the still head's view is in each Eye's view matrix.
package com.google.vrtoolkit.cardboard;

/**
 * Has none of the Cardboard SDK's pose getters, such as getHeadView.
 */
public class HeadTransform {
}
