/*
 * An EditText with two backgrounds, read from XML attributes, that setErrorState switches between.
 * It also has shortcuts that read the text as a String and test it for emptiness.
 */
package pritavan.uz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import pritavan.uz.R;

public class MyEditText extends AppCompatEditText {

    private Drawable errorBackground, normalBackground;

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public void setErrorState(boolean error) {
        // A background whose attribute was absent is null, so switching to that state removes the
        // background entirely.
        setBackground(error ? errorBackground : normalBackground);
    }

    public boolean isEmpty(){
        // Spaces count as content, so a field holding only whitespace is not empty.
        return getText().toString().isEmpty();
    }

    public boolean isNotEmpty(){
        return !getText().toString().isEmpty();
    }

    public String getString(){
        return getText().toString();
    }

    /**
     * The normal background is applied at once; otherwise the theme's stays until setErrorState.
     */
    private void applyAttributes(Context context, AttributeSet attrs){
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MyEditText, 0, 0);
        try {
            if(a.hasValue(R.styleable.MyEditText_normalBackground)){
                normalBackground = a.getDrawable(R.styleable.MyEditText_normalBackground);
                setBackground(normalBackground);
            }

            if(a.hasValue(R.styleable.MyEditText_errorBackground)){
                errorBackground = a.getDrawable(R.styleable.MyEditText_errorBackground);
            }
        } finally {
            // The finally block recycles the TypedArray even if reading a drawable throws.
            a.recycle();
        }
    }
}
