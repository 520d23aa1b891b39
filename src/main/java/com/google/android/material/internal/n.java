package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

public class n {
  private final TextPaint a = new TextPaint(1);

  // Marks the cached text width as stale and notifies the delegate when a font becomes available.
  private final TextAppearanceFontCallback b = new TextAppearanceFontCallback() {
    @Override
    public void onFontRetrievalFailed(int reason) {
      n.this.d = true;
      n.b_2 delegate = n.this.e.get();
      if (delegate != null)
        delegate.a();
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean synchronous) {
      if (!synchronous) {
        n.this.d = true;
        n.b_2 delegate = n.this.e.get();
        if (delegate != null)
          delegate.a();
      }
    }
  };

  private WeakReference<b_2> e = new WeakReference(null);

  public interface b_2 {
    int[] getState();

    void a();

    boolean onStateChange(int[] state);
  }

  private TextAppearance f;

  private float c;

  private boolean d = true;

  public n(b_2 delegate) {
    a(delegate);
  }

  private float a(CharSequence text) {
    return (text == null) ? 0.0F : this.a.measureText(text, 0, text.length());
  }

  // Returns the cached width unless it has been marked as stale.
  public float a(String text) {
    if (!this.d)
      return this.c;
    this.c = a((CharSequence) text);
    this.d = false;
    return this.c;
  }

  public TextAppearance a() {
    return this.f;
  }

  public void a(Context context) {
    this.f.updateDrawState(context, this.a, this.b);
  }

  public void a(b_2 delegate) {
    this.e = new WeakReference<b_2>(delegate);
  }

  public void a(TextAppearance appearance, Context context) {
    if (this.f != appearance) {
      this.f = appearance;
      if (appearance != null) {
        appearance.updateMeasureState(context, this.a, this.b);
        b_2 delegate = this.e.get();
        if (delegate != null)
          this.a.drawableState = delegate.getState();
        appearance.updateDrawState(context, this.a, this.b);
        this.d = true;
      }
      b_2 delegate1 = this.e.get();
      if (delegate1 != null) {
        delegate1.a();
        delegate1.onStateChange(delegate1.getState());
      }
    }
  }

  public void a(boolean dirty) {
    this.d = dirty;
  }

  public TextPaint b() {
    return this.a;
  }
}
