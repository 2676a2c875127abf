/*
 * Turns the visible elements of an XForm into list rows, choosing a layout per element type and
 * writing user input back into the same form. getItemViewType maps each element type to a number
 * and createView dispatches on that number to one builder per kind, with hidden, visible and
 * unknown types sharing a plain two-line view. getView builds a fresh row on every call and
 * ignores any recycled view. Input widgets carry the element name in their tag, and their
 * listeners use it as the key for XForm.setValue. As a result, the form's values always follow
 * what the widgets show.
 */
package com.privonor.android.sdk.view.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.privonor.android.sdk.R;
import com.privonor.android.sdk.form.model.XOptionsTable;
import com.privonor.android.sdk.form.model.XSelectElement;
import com.privonor.android.sdk.form.model.XForm;
import com.privonor.android.sdk.form.model.XFormElement;
import com.privonor.android.sdk.ui.ViewUtils;

import java.util.ArrayList;

public class FormAdapter extends BaseAdapter {

    final String simpleName = this.getClass().getSimpleName();

    private Context context;
    private XForm model;
    private LayoutInflater inflater;
    ArrayList<XFormElement> items;

    public FormAdapter(Context context, XForm form) {
        this.context = context;
        this.model = form;
        // This list is captured once and getElementAt indexes it, while getCount asks the model on
        // every call; the two agree only while the model keeps returning the same elements.
        items = form.getVisibleElements();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return model.getVisibleElements().size();
    }

    @Override
    public Object getItem(int i) {
        return getElementAt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public XFormElement getElementAt(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The numbers returned here are the keys createView switches on; changing one means
        // changing the matching case there.
        switch (getElementAt(position).getType()) {
            case HIDDEN:
                return 0;
            case TEXT:
                return 1;
            case SELECT:
                return 2;
            case VISIBLE:
                return 3;
            case TABLE:
                return 4;
            case CHECK:
                return 5;
            case HTML:
                return 6;
            case LABEL:
                return 7;
            default:
                return -1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because convertView is ignored, every row gets new widgets and new listeners, and a
        // select or check row writes its shown value into the model again each time it is built.
        return createView(position);
    }

    private View createView(int position) {
        XFormElement item = getElementAt(position);

        int viewType = getItemViewType(position);

        // A label element is handled before the switch; the result is the same as a case 7 would
        // give.
        if (viewType == 7) {
            return createLabelView(item);
        }

        switch (viewType) {
            case 2:
                return createSelectView(item);
            case 4:
                return createTableView(item);
            case 5:
                return createCheckView(item);
            case 1:
                return createTextView(item);
            // Hidden, visible and any unmatched type end up in the plain view, which shows the raw
            // name, title, type and value.
            case 0:
            case 3:
            default:
                return createSimpleView(item);
        }

    }

    private View createSimpleView(XFormElement item) {
        View view = inflater.inflate(R.layout.privonor_form_element_simple, null);

        TextView tvHeader = (TextView)view.findViewById(R.id.text1);
        TextView tvText = (TextView)view.findViewById(R.id.text2);

        // String concatenation turns a null field into the text "null" rather than failing.
        String header = item.getName() + " " + item.getTitle();
        String text = item.getType() + " " + item.getValue();

        tvHeader.setText(header);
        tvText.setText(text);

        return view;
    }

    private View createTextView(XFormElement item) {
        View view = inflater.inflate(R.layout.privonor_form_element_text, null);

        TextView tvTitle = (TextView)view.findViewById(R.id.text1);
        EditText editText = (EditText)view.findViewById(R.id.editText);

        tvTitle.setText(item.getTitle());
        // The name stored as the tag is the key FormTextWatcher uses when it writes edits back
        // into the model.
        editText.setTag(item.getName());
        editText.setHint(item.getExample());
        // An empty value leaves the field blank so the hint from getExample stays visible.
        if (!"".equals(item.getValue()))
            editText.setText(item.getValue());
        // The watcher is attached after the initial setText, so prefilling does not write back
        // into the model; every later edit does.
        editText.addTextChangedListener(new FormTextWatcher(editText));

        return view;
    }

    private View createTableView(XFormElement item) {
        View view = inflater.inflate(R.layout.privonor_form_element_table, null);
        TableLayout headTable = (TableLayout)view.findViewById(R.id.table1);
        TableLayout bodyTable = (TableLayout)view.findViewById(R.id.table2);

        // getDimension returns pixels as a float, and the cast drops the fraction; this gap
        // becomes the top and bottom margin of each separator line.
        int gap = (int)context.getResources().getDimension(R.dimen.privonor_base_16);

        TableRow.LayoutParams cellParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

        // The separator lines use this thickness in pixels as their height.
        int size = (int)context.getResources().getDimension(R.dimen.privonor_base_1);
        TableLayout.LayoutParams separatorRowParams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        // MATCH_PARENT width with weight 1 lets the single line fill the width of its separator
        // row.
        TableRow.LayoutParams separatorLineParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, size, 1f);
        separatorLineParams.setMargins(0,gap,0,gap);
        int sepColor = ViewUtils.getColor(context, R.color.privonor_divider);

        // A table element must carry XOptionsTable options, or this cast throws
        // ClassCastException.
        XOptionsTable table = (XOptionsTable)item.getOptions();
        String[][] head = table.getHead();


        for (String[] row : head) {
            TableRow tr = new TableRow(context);
            for (String cell : row) {
            TextView text = new TextView(context);
                text.setLayoutParams(cellParams);
                ViewUtils.applyTextStyle(context, text, R.style.privonor_tableText_Title);
                text.setText(cell);
                tr.addView(text);
            }
            headTable.addView(tr);
        }

        // Each body row is preceded by its own separator row, so the first row has a line above it
        // too; two body rows give four table rows: line, row, line, row.
        for (String[] row : table.getBody()) {

            TableRow separator = new TableRow(context);
            separator.setLayoutParams(separatorRowParams);
            View separatorLine = new View(context);
            separatorLine.setLayoutParams(separatorLineParams);
            separatorLine.setBackgroundColor(sepColor);
            separator.addView(separatorLine);
            bodyTable.addView(separator);

            TableRow tr = new TableRow(context);
            for (String cell : row) {
                TextView text = new TextView(context);
                text.setLayoutParams(cellParams);
                ViewUtils.applyTextStyle(context, text, R.style.privonor_tableText);
                text.setText(cell);
                tr.addView(text);
            }
            bodyTable.addView(tr);
        }
        return view;
    }

    private View createCheckView(XFormElement item) {
        View view = inflater.inflate(R.layout.privonor_form_element_check, null);
        CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBox);
        checkBox.setTag(item.getName());
        checkBox.setText(item.getTitle());
        // The box starts checked unless the model holds "0", and the model receives its state up
        // front and on every toggle, as "1" for checked and "0" for unchecked.
        checkBox.setChecked(!"0".equals(item.getValue()));
        model.setValue(item.getName(), checkBox.isChecked() ? "1" : "0");
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                model.setValue(compoundButton.getTag().toString(), isChecked ? "1" : "0");
            }
        });
        return view;
    }

    private View createLabelView(XFormElement item) {
        View view = inflater.inflate(R.layout.privonor_form_element_label, null);
        TextView tvTitle = (TextView)view.findViewById(R.id.text1);
        // The title is parsed as HTML, so markup in it is rendered instead of being shown as raw
        // text.
        tvTitle.setText(Html.fromHtml(item.getTitle()));
        return view;
    }

    private View createSelectView(XFormElement item) {
        View view = inflater.inflate(R.layout.privonor_form_element_select, null);
        TextView tvTitle = (TextView)view.findViewById(R.id.text1);
        Spinner spinner = (Spinner)view.findViewById(R.id.spinner);
        tvTitle.setText(item.getTitle());
        spinner.setTag(item.getName());
        // A select element must carry XSelectElement options, or this cast throws.
        final XSelectElement select = (XSelectElement)item.getOptions();
        // The raw adapter shows each option through its toString().
        ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, select.getOptions());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // A rebuilt row shows the option the model holds, else the first one.
        int selected = 0;
        for (int i = 0; i < select.getOptions().size(); i++) {
            // Each match overwrites the index, so if several options share the value the last one
            // wins; with options "a","b","c" and value "b", selected ends as 1.
            if (select.getOptions().get(i).getValue().equals(item.getValue())) selected = i;
        }
        spinner.setSelection(selected);
        // The listener is attached only after setSelection, so the preselection does not reach it.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes the same option list the adapter was built from, so it maps
                // straight to an option value.
                model.setValue(adapterView.getTag().toString(), select.getOptions().get(position).getValue());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The shown option is written to the model up front so the form holds a value even before
        // any selection callback; an empty option list throws here.
        model.setValue(item.getName(), select.getOptions().get(selected).getValue());
        return view;
    }

    /**
     * An inner class, so afterTextChanged writes into the enclosing adapter's model.
     */
    class FormTextWatcher implements TextWatcher {

        private EditText view;

        public FormTextWatcher(EditText view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Every change writes the full current text, including "" when the field is cleared.
            model.setValue(view.getTag().toString(), editable.toString());
        }
    }

}
