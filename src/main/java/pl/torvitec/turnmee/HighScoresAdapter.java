/*
 * Fills one list row per ScoreModel with the player's name, points and level. The adapter's row
 * layout is inflated only when the list offers no view to reuse.
 */
package pl.torvitec.turnmee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class HighScoresAdapter extends ArrayAdapter<ScoreModel> {

    /**
     * The layout inflated for each new row.
     */
    private int resource;

    public HighScoresAdapter(Context context, int resource, List<ScoreModel> scores) {
        super(context, resource, scores);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row already holds the three text views, so only their texts are replaced.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ScoreModel score = getItem(position);
        ((TextView) row.findViewById(R.id.player)).setText(score.getPlayer());
        ((TextView) row.findViewById(R.id.score)).setText(String.valueOf(score.getPoints()));
        ((TextView) row.findViewById(R.id.level)).setText(String.valueOf(score.getLevel()));
        return row;
    }
}
