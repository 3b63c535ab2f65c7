/*
 * Builds a search box from an inflated layout holding an EditText, a clear icon and a search
 * button. Both the clear icon and the search button (when text is present) trigger the EditText's
 * DONE editor action, so the callback passed to setFinishInput is the single point where a
 * finished query arrives. The clear icon is visible only while the field has text. Until
 * setFinishInput is called, the editor actions have no listener and reach no callback.
 */
package cn.dorralia.mooc.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.utils.Toastor;


public class EditSearchView extends RelativeLayout {

    private ImageView allClear;
    private EditText allSearch;

    public EditSearchView(Context context) {
        super(context);
        inits(context);
        setListener();
    }

    public EditSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inits(context);
        setListener();
    }

    private void inits(Context context) {
        // The layout is inflated without a parent and then added as this view's only child.
        View view = LayoutInflater.from(context).inflate(R.layout.frag_comm_edit_search, null);
        allClear = (ImageView) view.findViewById(R.id.all_clear);
        allSearch = (EditText) view.findViewById(R.id.all_search);
        allSearch.setText("");
        addView(view);
    }

    private void setListener() {
        allClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                allSearch.getText().clear();
                // Firing DONE after clearing hands an empty string to the setFinishInput callback,
                // so callers also learn when the query is cleared.
                allSearch.onEditorAction(EditorInfo.IME_ACTION_DONE);
            }
        });
        allSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    allClear.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space, so the text field does
                    // not shift as text appears and disappears.
                    allClear.setVisibility(View.INVISIBLE);
                }
            }
        });
        // This lookup works only because inits has already added the inflated layout as a child.
        findViewById(R.id.all_search_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = allSearch.getText().toString();
                // Empty input only shows a prompt toast and never reaches the callback.
                if (TextUtils.isEmpty(text)) {
                    Toastor.showToast("请输入搜索关键词");
                } else {
                    allSearch.onEditorAction(EditorInfo.IME_ACTION_DONE);
                }
            }
        });
    }

    public void setFinishInput(final IDataCallback<String> callback) {
        allSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // UNSPECIFIED covers an editor action that carries no specific IME action, such as
                // the Enter key. Returning true consumes every action, including ones that do not
                // call the callback.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE) {
                    callback.onItemClick(v.getText().toString());
                }
                return true;
            }
        });
    }

    public String getSearchTxt() {
        return allSearch.getText().toString();
    }

}
