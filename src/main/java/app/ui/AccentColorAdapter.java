package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.model.AccentColorItem;
import app.model.ImageViewHolder;

import java.util.ArrayList;

import power.amp.musicplayer.pi.audioplayer.R;

import renvania.musicplayer.ActivitySettingsInterfaceThemes;

/**
 * Interface . للواجهة اللي بتعرض الثيم والسـتايلات للمستخدم
 * BaseAdapter . بيعمل توريث من
 */

public class AccentColorAdapter extends BaseAdapter {
    Context context;
    ArrayList items;
    LayoutInflater inflater;

    public AccentColorAdapter(Context context, ArrayList items) {
        this.items = items;
        //Context بنحدد الـ
        this.context = context;
        //ونفخها للـLayout Inflater بناخد الObject اللي بيسمحلنا بإننا نزود
        inflater = LayoutInflater.from(context);
    }


    /** 
   * get the size of items in our List that has been bounded 
   * with AccentColorAdapter
   * @return number of items
   */
    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return items == null ? 0 : items.size();
    }
  
  
    @Override
    public Object getItem(int position) {
        // Always returns null, so an item can only be read from the list given to the constructor.
        return null;
    }
  
    @Override
    public long getItemId(int position) {
        // The item's color doubles as its id, so two items with the same color share an id.
        // Outside the list the id is -1.
        return position >= 0 && position < items.size() ? ((AccentColorItem)items.get(position)).getColor() : -1;
    }

  
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
      	//ImageViewHolder عشان نحفظ الview بتاعنا وده هيأدينا سرعه في الأداء باستخدام
      	//هنستخدمها بعد كده عشان نعمل الوصول للعناصر تبعنا بسهولة
        final ImageViewHolder holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_item_my_accent_color, null);
            holder = new ImageViewHolder();
          ///الموجود في الview تبعنا id حفظ الـ
            holder.primaryImage = view.findViewById(R.id.img1);
            holder.secondaryImage = view.findViewById(R.id.right_button);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ImageViewHolder) convertView.getTag();
        }
      
        //بناخده من العناصر تبعنا عشان نضعه في list عن طريق الposition بناخد الموجود في الـ
        final AccentColorItem item = (AccentColorItem) items.get(position);
        try {
            // Style 2 gets the white check mark, and every other style gets the black one.
            holder.resId = item.getResId();
            holder.color = item.getColor();
            holder.style = item.getStyle();


          //باستخدام الإيديات اللي عندنا لكل "ألوان/ستايلات" item زودنا عليه التعديل بإننا نضيف كل
            holder.primaryImage.setImageResource(item.getResId());



          //التي لم يختارها المستخدم right من الثيمات بنخفي زر الـ
            holder.secondaryImage.setImageResource(item.getStyle() == 2 ? R.drawable.right_white_1 : R.drawable.right_black_1);
            // The context must be ActivitySettingsInterfaceThemes. Otherwise the cast throws, the
            // exception is swallowed, and the check mark keeps the visibility of the recycled
            // view.
            holder.secondaryImage.setVisibility(((ActivitySettingsInterfaceThemes) context).isColorSelected(item.getColor(), item.getStyle()) ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {}
        return view;
    }
}
