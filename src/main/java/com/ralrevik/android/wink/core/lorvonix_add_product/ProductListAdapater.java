/*
 * Feeds a RecyclerView from a ProductList, where each item's layout resource id also serves as its
 * view type. onCreateViewHolder inflates that id directly, and the ViewHolder looks up optional
 * title, subtitle and icon views in it. Binding either hands the row to the item's own bind
 * function when the item is custom, or fills in title, subtitle, gravity and a Glide-loaded icon.
 * Row taps report the current adapter position and the item at it to the registered EventListener.
 */
package com.ralrevik.android.wink.core.lorvonix_add_product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.ralrevik.android.wink.core.R;

public class ProductListAdapater extends RecyclerView.Adapter<ProductListAdapater.ViewHolder> {
  public Context mContext;

  public EventListener mListener;

  public interface EventListener {
    void onProductSelected(int position, ProductElement selectedProduct);
  }

  public ProductList mProducts;

  public ProductListAdapater(Context context) {
    mContext = context;
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty, so the adapter can be attached before setProducts is called;
    // the other methods index mProducts without this check and are reached only for positions
    // below this count.
    return mProducts == null ? 0 : mProducts.getItems().size();
  }

  @Override
  public int getItemViewType(int position) {
    // The value returned is a layout resource id, not a small type index, and onCreateViewHolder
    // passes it straight to inflate.
    return mProducts.getItems().get(position).getLayout();
  }

  public void setEventListener(EventListener eventListener) {
    mListener = eventListener;
  }

  public void setProducts(ProductList products) {
    mProducts = products;
    // Replaces the whole list and redraws every row; no per-item change notifications are sent.
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    ProductElement currProductItem = mProducts.getItems().get(position);
    if (currProductItem.getCustom()) {
      // Custom items bind themselves, so none of the default title, subtitle or icon handling
      // below runs for them.
      currProductItem.getBind().invoke(holder, currProductItem);
    } else {
      holder.mTitle.setText(currProductItem.getTitle());
      // Layouts may omit the subtitle view, in which case findViewById left this null.
      if (holder.mSubTitle != null) {
        String subTitle = currProductItem.getSubtitle();
        if (subTitle != null) {
          holder.mSubTitle.setText(subTitle);
          holder.mSubTitle.setVisibility(View.VISIBLE);
        } else {
          // A null subtitle hides the view, so a recycled row does not keep showing an earlier
          // item's subtitle.
          holder.mSubTitle.setVisibility(View.GONE);
        }
        holder.mSubTitle.setText(subTitle);
      }
      int textGravity = currProductItem.getTitleGravity();
      holder.mTitle.setGravity(textGravity);

      // Visibility is set in both branches because holders are recycled; if Glide fails to load
      // the URL, the placeholder drawable is shown instead.
      if (currProductItem.getIconVisible()) {
        holder.mIcon.setVisibility(View.VISIBLE);
        Glide.with(mContext).asBitmap().load(currProductItem.getIconUrl())
                .apply(new RequestOptions().error(R.drawable.product_list_placeholder)
                        .format(DecodeFormat.PREFER_ARGB_8888)).into(holder.mIcon);
      } else {
        holder.mIcon.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View currRow = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
    ViewHolder vh = new ViewHolder(currRow);

    return vh;
  }

  public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public View mRowView;
    public TextView mTitle;
    public TextView mSubTitle;
    public ImageView mIcon;

    public ViewHolder(View v) {
      super(v);
      mRowView = v;
      // Each lookup returns null when the inflated layout lacks that id.
      mIcon = (ImageView) v.findViewById(R.id.icon_image);
      mTitle = (TextView) v.findViewById(R.id.title_text);
      mSubTitle = (TextView) v.findViewById(R.id.subtitle_text);

      mRowView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      // The position is read at click time instead of being stored at bind time, so it stays
      // correct after items move; NO_POSITION means the holder no longer maps to an item.
      int clickedPosition = getAdapterPosition();

      if (mListener != null && clickedPosition != RecyclerView.NO_POSITION) {
        mListener.onProductSelected(clickedPosition, mProducts.getItems().get(clickedPosition));
      }
    }
  }
}
