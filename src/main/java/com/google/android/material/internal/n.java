/*
 * Measures and caches the pixel width of a string drawn with one shared TextPaint, and passes font
 * and appearance changes on to a weakly held TextDrawableDelegate. setTextAppearance pushes the
 * appearance's measure state and draw state into the paint, then marks the cached width stale and
 * notifies the delegate. getTextWidth remeasures only while the dirty flag is set. The font
 * callback sets that flag again when a font arrives later or fails to load.
 * updateTextPaintDrawState needs a non-null appearance to have been set first.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.internal.TextDrawableHelper.TextDrawableDelegate;
import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

public class n {
  /**
   * All measurement and appearance updates go through this one anti-aliased paint, so its typeface
   * and size decide every width returned.
   */
  private final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

  // Marks the cached text width as stale and notifies the delegate when a font becomes available.
  private final TextAppearanceFontCallback fontCallback = new TextAppearanceFontCallback() {
    @Override
    public void onFontRetrievalFailed(int reason) {
      n.this.textWidthDirty = true;
      TextDrawableDelegate delegate = n.this.delegate.get();
      if (delegate != null)
        delegate.onTextSizeChange();
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean synchronous) {
      // Only a later delivery needs handling here; setTextAppearance already marks the width dirty
      // and notifies after its own update calls.
      if (!synchronous) {
        n.this.textWidthDirty = true;
        TextDrawableDelegate delegate = n.this.delegate.get();
        if (delegate != null)
          delegate.onTextSizeChange();
      }
    }
  };

  /**
   * Starts as an empty reference and is held weakly, so every get() is null-checked before use.
   */
  private WeakReference<TextDrawableDelegate> delegate = new WeakReference<>(null);

  private TextAppearance textAppearance;

  private float textWidth;

  /**
   * Starts true so the first getTextWidth call always measures.
   */
  private boolean textWidthDirty = true;

  public n(TextDrawableDelegate delegate) {
    setDelegate(delegate);
  }

  private float calculateTextWidth(CharSequence text) {
    // Null text measures as 0 instead of reaching the paint.
    return (text == null) ? 0.0F : this.textPaint.measureText(text, 0, text.length());
  }

  // Returns the cached width unless it has been marked as stale.
  public float getTextWidth(String text) {
    // The cache is not keyed by text: after measuring "ab", a call with "abcd" returns the "ab"
    // width until setTextWidthDirty(true) is called.
    if (!this.textWidthDirty)
      return this.textWidth;
    this.textWidth = calculateTextWidth(text);
    this.textWidthDirty = false;
    return this.textWidth;
  }

  public TextAppearance getTextAppearance() {
    return this.textAppearance;
  }

  public void updateTextPaintDrawState(Context context) {
    this.textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
  }

  public void setDelegate(TextDrawableDelegate delegate) {
    this.delegate = new WeakReference<>(delegate);
  }

  public void setTextAppearance(TextAppearance appearance, Context context) {
    // The check compares references, so passing the same instance again does nothing even if its
    // contents changed; null clears the field but still notifies the delegate.
    if (this.textAppearance != appearance) {
      this.textAppearance = appearance;
      if (appearance != null) {
        appearance.updateMeasureState(context, this.textPaint, this.fontCallback);
        TextDrawableDelegate delegate = this.delegate.get();
        // The delegate's drawable state is copied in before updateDrawState so that
        // state-dependent text colours resolve for the delegate's current state.
        if (delegate != null)
          this.textPaint.drawableState = delegate.getState();
        appearance.updateDrawState(context, this.textPaint, this.fontCallback);
        this.textWidthDirty = true;
      }
      TextDrawableDelegate delegate1 = this.delegate.get();
      if (delegate1 != null) {
        // The size change is reported before the state change, and only when the delegate is still
        // reachable.
        delegate1.onTextSizeChange();
        delegate1.onStateChange(delegate1.getState());
      }
    }
  }

  public void setTextWidthDirty(boolean dirty) {
    this.textWidthDirty = dirty;
  }

  public TextPaint getTextPaint() {
    return this.textPaint;
  }
}
