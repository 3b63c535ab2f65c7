/*
 * Runs the search screen: a keyword box, a clear/cancel button and a filter button sit above a
 * content area that first holds a SearchContentFragment and is swapped for a SearchResultFragment
 * when a search runs. The fragment's own argument Bundle is the shared state. onActivityResult
 * writes the grade, kind and major filters into it, resultSearchFragment adds the keyword, and
 * that same Bundle becomes the result fragment's arguments. Sibling fragments call search() to
 * fill the box and run a query the same way the keyboard's search action does.
 */
package cn.dorralia.mooc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.SearchSelectorActivity;
import cn.dorralia.mooc.utils.SearchHistoryHelper;

import com.umeng.analytics.MobclickAgent;

/**
 * 搜索
 */

public class SearchFragment extends BaseFragment {

    /**
     * SearchResultFragment reads these keys through the constants, while onActivityResult writes
     * three of them as string literals, so the literals must keep the same text as these values.
     */
    static final String SEARCH_GRADE = "search grade";
    static final String SEARCH_KIND = "search kind";
    static final String SEARCH_MAJOR = "search major";
    static final String SEARCH_KEYWORD = "search_keyword";

    private EditText mSearchKeyword;
    private TextView mCloseView;

    public SearchFragment() {
    }

    /**
     * Attaching an empty Bundle here is required. onActivityResult and resultSearchFragment write
     * into getArguments() with no null check, and a fragment made with the bare constructor has no
     * arguments.
     */
    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment is added only if the container is empty. When the view is rebuilt while the
        // fragment manager still holds a fragment there, no second SearchContentFragment is
        // stacked over it, and a result fragment already shown stays in place.
        if (getFragmentManager().findFragmentById(R.id.search_content) == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.search_content, SearchContentFragment.newInstance());

            transaction.commit();
        }

        mSearchKeyword = (EditText) view.findViewById(R.id.search_keyword);
        // Only the keyboard's search action starts a query. Returning false lets the input method
        // carry on with its default handling.
        mSearchKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = v.getText().toString();
                    resultSearchFragment(keyword);
                }
                return false;
            }
        });
        mSearchKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The close button follows the text. With any text it shows the clear icon and no
                // label; when the text is empty it loses the background and shows "取消" (cancel).
                // The watcher reads mCloseView, which is only assigned further down, so it relies
                // on no text change happening before that assignment.
                if (s.length() > 0) {
                    mCloseView.setBackgroundResource(R.drawable.ic_clear_);
                    mCloseView.setText("");
                } else {
                    mCloseView.setBackgroundResource(0);
                    mCloseView.setText("取消");
                }
            }
        });

        mCloseView = (TextView) view.findViewById(R.id.search_close_btn);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button acts as its label shows. With text it clears the box, and that fires
                // the watcher above so the label reads "取消" again. With an empty box it behaves as
                // Back.
                if (mSearchKeyword.getText().length() > 0) {
                    mSearchKeyword.getText().clear();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        view.findViewById(R.id.search_selector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult does not compare this request code 100 or the result code. It
                // acts on any returned Intent that carries data.
                startActivityForResult(new Intent(getContext(), SearchSelectorActivity.class), 100);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returned result overwrites all three filters, and a missing extra is stored as
        // null. The filters are only read when a result fragment runs its search, so they apply to
        // the next search, not to results already shown.
        if (data != null) {
            Bundle bundle = data.getExtras();
            String grade = bundle.getString("search grade");
            String kind = bundle.getString("search kind");
            String major = bundle.getString("search major");

            Bundle arguments = getArguments();
            arguments.putString("search grade", grade);
            arguments.putString("search kind", kind);
            arguments.putString("search major", major);
        }
    }

    /**
     * An empty keyword only shows the "请输入搜索词" (enter a search term) toast. Otherwise the keyword
     * is saved to history and stored in this fragment's arguments. The same Bundle object, filters
     * included, is then handed to the new result fragment. replace() keeps a single fragment in
     * search_content.
     */
    private void resultSearchFragment(String keyword) {
        if (StringHelper.isEmpty(keyword)) {
            Toast.makeText(getActivity(), "请输入搜索词", Toast.LENGTH_SHORT).show();
        } else {
            SearchHistoryHelper.savedSearchHistory(keyword);
            SearchResultFragment resultFragment = SearchResultFragment.newInstance();
            getArguments().putString(SEARCH_KEYWORD, keyword);
            resultFragment.setArguments(getArguments());
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.search_content, resultFragment);
            transaction.commit();
        }
    }

    /**
     * Setting the text first makes the box show the chosen term and fires the watcher, which
     * updates the close button. The query then takes the same path as the keyboard action. This
     * needs onViewCreated to have run, since mSearchKeyword is set there.
     */
    public void search(String keyword) {
        mSearchKeyword.setText(keyword);
        resultSearchFragment(keyword);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause bracket the time the page is visible for
        // analytics.
        MobclickAgent.onPageStart("SearchFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchFragment");
    }
}
