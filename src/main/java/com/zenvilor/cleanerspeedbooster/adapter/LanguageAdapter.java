/*
 * Shows a flat list of Language entries, one row each, with the language name and a tick that
 * appears only for the chosen entry. The adapter holds the given list and reads it again on every
 * bind. Changing which entry is chosen needs a notify call before the ticks redraw.
 */
package com.zenvilor.cleanerspeedbooster.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Object.Language;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    private List<Language> languages;

    public LanguageAdapter(List<Language> languages) {
        this.languages = languages;
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        holder.setData(languages.get(position));
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LanguageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_language_chosen, parent, false));
    }

    public static class LanguageViewHolder extends RecyclerView.ViewHolder {
        private ImageView chosenIcon;
        private TextView languageName;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            chosenIcon = itemView.findViewById(R.id.img_language_chosen);
            languageName = itemView.findViewById(R.id.txt_language_name);
        }

        public void setData(Language data) {
            // Both branches set the visibility because holders are reused. A row that showed the
            // tick must hide it when rebound to an entry that is not chosen.
            if (data.getChosen()) {
                chosenIcon.setVisibility(View.VISIBLE);
                chosenIcon.setImageResource(R.drawable.ic_selective);
            } else  {
                // INVISIBLE rather than GONE keeps the icon's space in the row layout.
                chosenIcon.setVisibility(View.INVISIBLE);
            }
            languageName.setText(data.getLanguageName());
        }
    }
}
