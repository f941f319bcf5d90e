/*
 * Stand-in for androidx.preference's PreferenceFragmentCompat, on the platform Fragment: it reads
 * the preference XML that setPreferencesFromResource names and shows each preference as a plain
 * view in a scrolling list, bound to the file that getPreferenceManager names.
 */
package androidx.preference;

import android.app.Fragment;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceFragmentCompat extends Fragment {
    private static final String NS = "http://schemas.android.com/apk/res/android";
    private PreferenceManager manager;
    private final List<Preference> preferences = new ArrayList<>();

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreatePreferences(savedInstanceState, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (Preference p : preferences) list.addView(p.createView(getContext(), manager.getSharedPreferences()));
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(list);
        return scroll;
    }

    public PreferenceManager getPreferenceManager() {
        if (manager == null) manager = new PreferenceManager(getContext());
        return manager;
    }

    @SuppressWarnings("unchecked")
    public <T extends Preference> T findPreference(CharSequence key) {
        for (Preference p : preferences) if (key.toString().equals(p.key)) return (T) p;
        return null;
    }

    public void setPreferencesFromResource(int xmlResId, String rootKey) {
        getPreferenceManager();
        Context ctx = getContext();
        preferences.clear();
        try (XmlResourceParser xml = ctx.getResources().getXml(xmlResId)) {
            for (int ev = xml.next(); ev != XmlResourceParser.END_DOCUMENT; ev = xml.next()) {
                if (ev != XmlResourceParser.START_TAG || "PreferenceScreen".equals(xml.getName())) continue;
                Preference p = new Preference(xml.getName(), xml.getAttributeValue(NS, "key"),
                        text(ctx, xml, "title"), text(ctx, xml, "summary"));
                int entries = xml.getAttributeResourceValue(NS, "entries", 0);
                if (entries != 0) p.entries = ctx.getResources().getTextArray(entries);
                int values = xml.getAttributeResourceValue(NS, "entryValues", 0);
                if (values != 0) p.entryValues = ctx.getResources().getTextArray(values);
                p.defaultString = xml.getAttributeValue(NS, "defaultValue");
                p.defaultBoolean = xml.getAttributeBooleanValue(NS, "defaultValue", false);
                p.defaultInt = xml.getAttributeIntValue(NS, "defaultValue", 0);
                p.min = xml.getAttributeIntValue(NS, "min", 0);
                p.max = xml.getAttributeIntValue(NS, "max", 100);
                preferences.add(p);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot read preferences " + xmlResId, e);
        }
    }

    private static CharSequence text(Context ctx, XmlResourceParser xml, String attr) {
        int id = xml.getAttributeResourceValue(NS, attr, 0);
        return id != 0 ? ctx.getText(id) : xml.getAttributeValue(NS, attr);
    }
}
