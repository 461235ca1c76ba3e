package telrino.com.telrino.adaptors;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import telrino.com.telrino.R;
import telrino.com.telrino.products.WearColor;

public class ColorPickerAdaptor  extends RecyclerView.Adapter<ColorPickerAdaptor.ColorViewHolder> {

    private List<WearColor> colors;

    public ColorPickerAdaptor(List<WearColor> colors) {
        this.colors = colors;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    /**
     * The icon background must be a GradientDrawable or the cast fails; it is mutated so each row
     * keeps its own color instead of sharing the resource's state. colorVal must be something
     * Color.parseColor accepts, such as "#RRGGBB", "#AARRGGBB" or "red", else it throws
     * IllegalArgumentException.
     */
    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        WearColor color = colors.get(position);
        String colorVal = color.getColorVal();
        String colorDesc = color.getColorDesc();
        GradientDrawable backgroundGradient = (GradientDrawable)holder.iconView.getBackground().mutate();
        backgroundGradient.setColor(Color.parseColor(colorVal));
        holder.titleView.setText(colorDesc);
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with a null parent, so layout params from the XML root are not applied.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.color_picker_item,null);

        return new ColorViewHolder(itemView);
    }

    /**
     * The position must be within the list, since there is no bounds check here.
     */
    public WearColor getColor(int selectedColorPosition) {
        return colors.get(selectedColorPosition);
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout iconView;
        public TextView titleView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(R.id.color_icon);
            this.titleView = itemView.findViewById(R.id.color_title);
        }
    }

}
