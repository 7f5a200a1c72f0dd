/*
 * Renders a daily horoscope card for one sign: its name, comment, lucky number, time, place and
 * person, three ratings and an optional video block. The constructor inflates the layout from
 * getLayoutRes and looks up every view; bind stores a HoroscopeCard and calls updateUI. updateUI
 * first resolves the sign id through loadSettings, which prefers the saved setting and otherwise
 * computes the current sign and saves it. That id then picks the icon, the more link and the
 * settings index. Rating views and drawables are found by building resource names at run time, so
 * layout ids and drawable names must follow the patterns used here.
 */
package com.yahoo.mobile.client.android.newsabu.view.everyday;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.bumptech.glide.Glide;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.ImageResolution;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.EverydayCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.HoroscopeCard;
import com.yahoo.mobile.common.util.CalcCurrentHoroscope;
import com.yahoo.mobile.common.util.ImageFetcher;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class HoroscopeCardView extends CardView {

    /**
     * Category keys spliced into resource names by setRating, giving view ids such as iv_star and
     * drawables such as ic_horoscope_heart_4.
     */
    public static final String OVERALL = "star";
    public static final String LOVE = "heart";
    public static final String MONEY = "money";

    private ImageView ivHoroscopeIcon;
    private TextView tvHoroscopeName;
    private TextView tvHoroscopeComment;
    private TextView tvLuckyNumber;
    private TextView tvLuckyTime;
    private TextView tvLuckyPlace;
    private TextView tvLuckyPerson;
    private TextView tvVideoAction;
    private ImageView ivVideoPreview;
    private TextView tvVideoTitle;
    private TextView tvVideoProvider;
    private View rlVideoContent;

    /**
     * Looks up the same id as rlVideoContent. This reference carries the click listener, while
     * rlVideoContent is used for showing and hiding.
     */
    private View vVideoContent;

    private HoroscopeCard horoscopeCard;

    /**
     * Kept here as well as passed to the parent, for use by videoModuleListener.
     */
    private CardView.OnButtonsClickListener listener;

    /**
     * Sign id returned by loadSettings. It is empty until the first updateUI with a bound card.
     */
    private String currentHoroscope;
    private String pkgName;
    private Resources resources;

    public HoroscopeCardView(Context context, OnButtonsClickListener listener) {
        super(context, listener);
        this.listener = listener;
        this.horoscopeCard = null;
        init(context);
    }

    @LayoutRes
    public int getLayoutRes() {
        return R.layout.view_everyday_horoscope;
    }

    /**
     * Runs inside the constructor after field initialisers, so videoModuleListener is already
     * assigned when it is attached to the video views. getLayoutRes is overridable, so a subclass
     * inflates its own layout here. Views missing from that layout come back null, which is why
     * the two video views that get listeners are checked first.
     */
    private void init(Context context) {
        resources = getResources();
        pkgName = context.getPackageName();
        root = inflate(context, getLayoutRes(), this);
        moreUrl = resources.getString(R.string.everyday_horoscope_more_url);
        shareUrl = resources.getString(R.string.everyday_horoscope_share_url);
        currentHoroscope = "";

        ivHoroscopeIcon = root.findViewById(R.id.ivHoroscopeIcon);
        tvHoroscopeName = root.findViewById(R.id.tvHoroscopeName);
        tvHoroscopeComment = root.findViewById(R.id.tvHoroscopeComment);
        tvLuckyNumber = root.findViewById(R.id.tvLuckyNumber);
        tvLuckyTime = root.findViewById(R.id.tvLuckyTime);
        tvLuckyPlace = root.findViewById(R.id.tvLuckyPlace);
        tvLuckyPerson = root.findViewById(R.id.tvLuckyPerson);
        tvVideoAction = root.findViewById(R.id.tvVideoAction);
        if (tvVideoAction != null) {
            tvVideoAction.setOnClickListener(videoModuleListener);
        }
        vVideoContent = root.findViewById(R.id.rlVideoContent);
        if (vVideoContent != null) {
            vVideoContent.setOnClickListener(videoModuleListener);
        }
        ivVideoPreview = root.findViewById(R.id.ivVideoPreview);
        tvVideoTitle = root.findViewById(R.id.tvVideoTitle);
        tvVideoProvider = root.findViewById(R.id.tvVideoProvider);
        rlVideoContent = root.findViewById(R.id.rlVideoContent);

        this.context = context;
        super.init();
    }

    /**
     * Keeps only the text between the first and second full-width colon, so "label：7" gives "7".
     * Null, text with no such colon, or nothing after the colon gives an empty string.
     */
    private String removePrefix(String text) {
        if (text == null) {
            return "";
        }

        String[] array = text.split("：");
        if (array.length >= 2) {
            return array[1];
        } else {
            return "";
        }
    }

    /**
     * Keeps the text before the first plain space, so "Leo extra" gives "Leo". A string of only
     * spaces splits into an empty array, because split drops trailing empty strings, and so gives
     * an empty string; a leading space also gives an empty string.
     */
    private String removeSuffix(String text) {
        if (text == null) {
            return "";
        }

        String[] array = text.split(" ");
        if (array.length >= 1) {
            return array[0];
        } else {
            return "";
        }
    }

    /**
     * For category "star" and rating 3, this looks up the view iv_star and the drawable
     * ic_horoscope_star_3. getIdentifier returns 0 when a name is not found, and then the view is
     * left unchanged.
     */
    private void setRating(String category, int rating) {
        int viewId = resources.getIdentifier(new StringBuilder("iv_").append(category).toString(), "id", pkgName);

        if (viewId != 0) {
            ImageView view = root.findViewById(viewId);
            int imgId = resources.getIdentifier(new StringBuilder("ic_horoscope_").append(category).append("_")
                    .append(rating).toString(), "drawable", pkgName);

            if (imgId != 0) {
                view.setImageResource(imgId);
            }
        }
    }

    /**
     * The video block and its action link appear only when the card has video content whose main
     * image has a non-empty URL; every other case hides both. The image is requested over HTTPS
     * and centre-cropped into the preview.
     */
    private void updateExtension() {
        tvVideoAction.setText(horoscopeCard.getMoreWording());
        Content video = horoscopeCard.getVideoContent();
        if (video != null) {
            tvVideoTitle.setText(video.getTitle());
            tvVideoProvider.setText(video.getPublisher());
            if (video.getMainImage() != null) {
                ImageResolution image = video.getMainImage();
                if (StringUtils.isNotEmpty(image.getUrl())) {
                    Glide.with(getContext())
                            .load(ImageFetcher.forceToHttps(image.getUrl()))
                            .centerCrop()
                            .into(ivVideoPreview);
                    rlVideoContent.setVisibility(VISIBLE);
                    tvVideoAction.setVisibility(VISIBLE);
                    // Returning here means the hide below runs only for the cases that fall
                    // through.
                    return;
                }
            }
        }
        rlVideoContent.setVisibility(GONE);
        tvVideoAction.setVisibility(GONE);
    }

    /**
     * Rebinds and redraws every time, even for the card already shown. Any other card type is
     * refused with false.
     */
    @Override
    public boolean bind(EverydayCard card) {
        if (card instanceof HoroscopeCard) {
            this.horoscopeCard = (HoroscopeCard) card;
            updateUI();
            return true;
        }
        return false;
    }

    @Override
    public EverydayCard getCard() {
        return horoscopeCard;
    }

    /**
     * Maps a sign id to its position in everydayHoroscopeIds. An empty or null id gives 0, and so
     * does an id missing from the array, for which indexOf returns -1.
     */
    public int getHoroscopeIndex(String horoscopeId) {
        int index;
        if (TextUtils.isEmpty(horoscopeId)) {
            index = 0;
        } else {
            index = ArrayUtils.indexOf(getResources().getStringArray(R.array.everydayHoroscopeIds), horoscopeId);
        }

        if (index == -1) {
            index = 0;
        }
        return index;
    }

    /**
     * Scans the ids array; when nothing matches, index ends equal to ids.length and an empty name
     * comes back. The name is read from everydayHoroscopeNames at the same position, so the two
     * arrays are read as parallel.
     */
    public String getHoroscopeNameFromId(String horoscopeId) {
        String[] ids = resources.getStringArray(R.array.everydayHoroscopeIds);
        String[] names = resources.getStringArray(R.array.everydayHoroscopeNames);
        int index = 0;
        for ( ; index < ids.length; index++) {
            if (ids[index].equals(horoscopeId)) {
                break;
            }
        }

        if (index < ids.length) {
            return names[index];
        }
        return "";
    }

    /**
     * Options are the display names in array order, and a chosen position maps back to an id
     * through getSettingsOptionId in the same order. The returned list is fixed-size and backed by
     * the resource array.
     */
    @Override
    public List<String> getSettingOptions() {
        String[] horoscopeNames = getResources().getStringArray(R.array.everydayHoroscopeNames);
        return Arrays.asList(horoscopeNames);
    }

    /**
     * Returns 0 until a card has been bound; after that it returns the position of the current
     * sign.
     */
    @Override
    public int getSettingsDefaultOption() {
        int defaultIndex = 0;
        if (horoscopeCard != null) {
            defaultIndex = getHoroscopeIndex(currentHoroscope);
        }
        return defaultIndex;
    }

    /**
     * A position outside the array, such as -1 or the array length, falls back to the first id.
     */
    @Override
    public String getSettingsOptionId(int position) {
        String[] horoscopeIds = getResources().getStringArray(R.array.everydayHoroscopeIds);
        if (position < 0 || position >= horoscopeIds.length) {
            return horoscopeIds[0];
        }
        return horoscopeIds[position];
    }

    /**
     * Must stay equal to the literal key that loadSettings reads and writes.
     */
    @Override
    public String getSettingsSaveKey() {
        return "everyday_horoscope_location";
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.everyday_horoscope);
    }

    @Override
    public void initFooterIcons() {
        ivSetting.setVisibility(VISIBLE);
        ivShare.setVisibility(VISIBLE);
    }

    /**
     * A saved id is used only when it is non-empty and listed in everydayHoroscopeIds. Null, empty
     * or unknown values fall back to the sign from CalcCurrentHoroscope, which is saved so that
     * the next call returns it directly.
     */
    public String loadSettings() {
        String id = super.loadSettings("everyday_horoscope_location");
        if (!"".equals(id)
                && ArrayUtils.contains(resources.getStringArray(R.array.everydayHoroscopeIds), id)) {
            return id;
        }

        id = CalcCurrentHoroscope.getCurrentHoroscope();
        saveSettings("everyday_horoscope_location", id);
        return id;
    }

    @Override
    public void updateUI() {
        // Skips every update while no card is bound, so views keep whatever they showed before.
        if (horoscopeCard == null) {
            return;
        }
        currentHoroscope = loadSettings();
        // The display name is appended directly to the more URL string from resources.
        moreUrl = resources.getString(R.string.everyday_horoscope_more_url)
                + getHoroscopeNameFromId(currentHoroscope);
        // The icon drawable is named ic_horoscope_ followed by the sign id.
        ivHoroscopeIcon.setImageResource(
                resources.getIdentifier(
                        new StringBuilder("ic_horoscope_")
                                .append(currentHoroscope)
                                .toString(),
                        "drawable",
                        pkgName));
        // The name keeps only the part before the first space, and each lucky value keeps only the
        // part after its full-width colon.
        tvHoroscopeName.setText(removeSuffix(horoscopeCard.getName()));
        tvHoroscopeComment.setText(horoscopeCard.getComment());
        tvLuckyNumber.setText(removePrefix(horoscopeCard.getLuckyNumber()));
        tvLuckyTime.setText(removePrefix(horoscopeCard.getLuckyTime()));
        tvLuckyPlace.setText(removePrefix(horoscopeCard.getLuckyPlace()));
        tvLuckyPerson.setText(removePrefix(horoscopeCard.getLuckyPerson()));
        setRating(
                HoroscopeCardView.OVERALL,
                horoscopeCard.getOverall());
        setRating(
                HoroscopeCardView.LOVE,
                horoscopeCard.getLove());
        setRating(
                HoroscopeCardView.MONEY,
                horoscopeCard.getMoney());
        updateExtension();
    }

    /**
     * Tags the clicked view with this card view before forwarding, so the receiver can tell which
     * card was tapped. Nothing is forwarded when no listener was given.
     */
    private OnClickListener videoModuleListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                view.setTag(HoroscopeCardView.this);
                listener.onButtonsClick(view);
            }
        }
    };
}
