/*
 * Pages through promotion banners. Each page loads a banner picture with a placeholder spinner and
 * sets a content description. It shows a price label for expanded promotions that have media info,
 * and stores the promotion in the view's tag. Clicking a page hands that promotion to
 * PromotionNavigator.
 */
package net.telmeria.rockettv.view.home.promotions;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.model.HomeSection;
import net.telmeria.rockettv.model.Picture;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.util.ImageLoader;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.UiUtils;

public class PromotionsPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private List<HomeSection> promotions;
    private Activity activity;

    public PromotionsPagerAdapter(Activity activity, List<HomeSection> promotions) {
        this.promotions = promotions;
        this.activity = activity;
        // In Arabic, the list passed in is reversed in place rather than copied.
        // HomePromotionsFragment keeps the same list and starts at index size - 1, which is where
        // the first promotion now sits.
        if(Localization.getInstance().isArabic()){
            Collections.reverse(promotions);
        }
    }

    @Override
    public int getCount() {
        return promotions.size();
    }

    @Override
    public boolean isViewFromObject(final View view, final Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        final HomeSection promotion = promotions.get(position);

        // Inflate
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.promotion_page, container, false);

        // Banner image
        ImageView bannerImage = (ImageView) view.findViewById(R.id.promotion_banner_image);
        // The description is built as the type's enum name, a pipe and the localized display name,
        // for example "VOD|Title".
        bannerImage.setContentDescription(promotion.getType().name() + "|" +Localization.getInstance().localize(promotion.getDisplayName()));
        ProgressBar loadingView = (ProgressBar) view.findViewById(R.id.promotion_banner_loading_view);

        // Pick the banner picture
        final Picture picture = UiUtils.pickThumbnailByWidth(promotion);

        // Load into the image view
        ImageLoader.builder().withItem(picture).into(bannerImage).withPlaceholderView(loadingView).withResizeWidth(UiUtils.screenWidth).load();

        // Keep the promotion in the view's tag for clicks
        container.addView(view);
        // The tag holds the promotion that onClick reads back.
        view.setTag(promotion);
        view.setOnClickListener(this);

        TextView priceTxt = (TextView) view.findViewById(R.id.promotion_banner_price);

        // The label shows the currency symbol in bold over the formatted getRatingScore value in
        // small text. It is hidden when the promotion is not expanded or has no media info.
        if (promotion.isExpanded() && promotion.getMediaInfo() != null) {

            String symbol = Localization.getInstance().getCurrencySymbol(promotion.getMediaInfo().getCurrency());
            String suffix = Localization.formatDecimal(promotion.getMediaInfo().getRatingScore());

            priceTxt.setVisibility(View.VISIBLE);
            priceTxt.setText(AppUtils.fromHtml("<b>" + symbol + "</b>" +
                    "<br/><small>" + suffix + "</small>"));

        } else {
            priceTxt.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        // The page object is the inflated view, as returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public void onClick(final View v) {
        // Let navigator take care of opening the promo
        final HomeSection promotion = (HomeSection) v.getTag();
        // Views without a promotion tag are ignored.
        if (promotion != null) {
            PromotionNavigator.openPromotion(activity, promotion);
        }
    }
}
