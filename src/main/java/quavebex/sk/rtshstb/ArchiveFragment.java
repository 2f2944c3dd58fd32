/*
 * Runs an archive browser: a genre list, a paged grid of archive items and a detail panel for the
 * focused cell. The grid has three levels, main list, one series and one season, tracked by
 * archiveSelection. Opening a level clears the adapter, shows a spinner and asks ArchiveNetworking
 * for a first page. The matching callback (archiveMain, archiveSeries or archiveSeason) then
 * builds or extends that level's list. Each level keeps its own list and loaded/total counts, so a
 * Back entry can reattach the parent list at its old position. Playback and closing are handed to
 * the hosting TvActivity.
 */
package quavebex.sk.rtshstb;

import android.app.Fragment;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quavebex.sk.rtshstb.logic.ArchiveArrayAdapter;
import quavebex.sk.rtshstb.logic.ArchiveGenreArrayAdapter;
import quavebex.sk.rtshstb.logic.ArchiveItem;
import quavebex.sk.rtshstb.logic.Constants;
import quavebex.sk.rtshstb.logic.Genre;
import quavebex.sk.rtshstb.networking.ArchiveNetworking;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ArchiveFragment extends Fragment {

    /**
     * Category keys for setSelectedGroup. The popular and search keys also serve as the genre
     * value sent with main-list requests, while a genre click passes CATEGORY_NONE together with
     * the genre's own id.
     */
    public static final String CATEGORY_NONE = "none";
    public static final String CATEGORY_POPULAR = "popular";
    public static final String CATEGORY_SEARCH = "search";

    /**
     * Drill-down levels stored in archiveSelection. The scroll, select and click listeners each
     * branch on this value to pick which list, counters and request apply.
     */
    private static final int ARCHIVE_MAIN = 0;
    private static final int ARCHIVE_SERIES = 1;
    private static final int ARCHIVE_SEASON = 2;

    /**
     * Root of the inflated layout, kept so archiveMain can look up the empty-list message after
     * inflation.
     */
    private View view;

    /**
     * Both fades are shared. fadeInAnim serves the opening fade and the close-confirmation panel;
     * fadeOutAnim serves both answers of that panel. Each use therefore sets its own listener
     * before starting.
     */
    private Animation fadeInAnim;
    private Animation fadeOutAnim;

    private ArchiveGenreArrayAdapter genreArrayAdapter;
    private ListView genresListView;
    private GridView archiveGridView;
    private RelativeLayout archiveBackgroundRelativeLayout;
    private RelativeLayout titleRelativeLayout;
    private RelativeLayout genresRelativeLayout;
    private RelativeLayout mainFrameRelativeLayout;
    private RelativeLayout relationDescRelativeLayout;
    private RelativeLayout searchRelativeLayout;
    private RelativeLayout popularRelativeLayout;
    private TextView seriesTitleTextView;
    private TextView itemTitleTextView;
    private TextView channelNameTextView;
    private TextView programmeDateTextView;
    private TextView programmeTimeTextView;
    private TextView descriptionTextView;
    private TextView notAvailableTextView;
    private ImageView star1ImageView;
    private ImageView star2ImageView;
    private ImageView star3ImageView;
    private ImageView star4ImageView;
    private ImageView star5ImageView;
    private ProgressBar startProgressBar;
    private ProgressBar contentProgressBar;
    private RelativeLayout programmeRelativeLayout;
    private View searchView;
    private View popularView;
    private EditText searchEditText;
    private RelativeLayout searchButtonRelativeLayout;
    private RelativeLayout cancelButtonRelativeLayout;
    private View searchButtonView;
    private View cancelButtonView;
    private Button yesCloseButton;
    private Button noCloseButton;

    private RelativeLayout searchTabRelativeLayout;
    private RelativeLayout closeTabRelativeLayout;
    private RelativeLayout parentRelativeLayout;

    /**
     * Parses item start and stop strings that end in a numeric zone offset such as +0100.
     * dateFormat shows the start as day.month.year, and timeFormat builds strings such as "20:15 -
     * 21:40".
     */
    private SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Adapter for whichever list the grid shows. Null means the next page callback must create and
     * attach a new adapter, and the item listeners then have nothing to look up.
     */
    private ArchiveArrayAdapter gridAdapter = null;

    /**
     * Main-level items from every loaded page. The list is kept while a series or season is open,
     * so Back can reattach it, and its entry at currentPosition supplies the series id for series
     * and season requests.
     */
    private ArrayList<ArchiveItem> items = new ArrayList<>();
    /**
     * totalCount is the server's total_count for the current category, and currentCount is the
     * number of items received so far. currentCount is both the next page offset and the stop
     * test. Example: after two pages of 20 with a total of 55, currentCount is 40, the next
     * request starts at offset 40, and paging stops once the count reaches 55.
     */
    private int totalCount = 0;
    private int currentCount = 0;
    private String genre = CATEGORY_POPULAR;
    /**
     * The scroll listener requests a page only while this is false; each page handler sets it back
     * to false once the page is applied.
     */
    public boolean isDownloadingItems = false;
    /**
     * Text of the last search; the main-level scroll listener sends it with every further page
     * request.
     */
    private String searchString;
    /**
     * Set to true while one of the fade animations runs, and back to false when it ends.
     */
    private boolean animRun;

    private int archiveSelection = ARCHIVE_MAIN;

    /**
     * Series and season counterparts of totalCount and currentCount, reset to zero when their
     * level is left. They count server items only, not the Back entry that heads each list.
     */
    private int seriesTotalCount = 0;
    private int seriesCurrentCount = 0;
    private int seasonTotalCount = 0;
    private int seasonCurrentCount = 0;
    /**
     * currentPosition is the main-grid position of the open series; Back from the series restores
     * the selection there.
     */
    private int currentPosition;
    /**
     * Season number sent with every season page request, taken from the clicked season cell.
     */
    private int currentSeason = 0;
    /**
     * Series-grid position of the open season; Back from the season restores the selection there.
     */
    private int currentPositionSeries;

    /**
     * Lists for the open series and season. Each gets a Back pseudo-item at position 0 from its
     * first page, and each is replaced by an empty list when its level is left.
     */
    private ArrayList<ArchiveItem> seriesItems = new ArrayList<>();
    private ArrayList<ArchiveItem> seasonItems = new ArrayList<>();
    /**
     * Title of the open series. It is shown as the heading and copied onto every item of the
     * series list.
     */
    private String seriesTitle;

    public ArchiveFragment() {
        // Required empty public constructor
    }



    /**
     * Clears animRun, so a newly created fragment does not start with it set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (animRun) {
            animRun = false;
        }
    }

    /**
     * Inflates the layout, loads both fades at 300 ms, looks up every view the listeners and
     * callbacks use, and starts the fade-in of the whole content. Listener wiring and data loading
     * wait for onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_archive, container, false);
        fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_animation);
        fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_animation);
        fadeInAnim.setDuration(300);
        fadeOutAnim.setDuration(300);
        genresListView = (ListView) view.findViewById(R.id.genres_listView);
        archiveGridView = (GridView) view.findViewById(R.id.relation_gridView);
        archiveBackgroundRelativeLayout = (RelativeLayout) view.findViewById(R.id.archive_background_relativeLayout);
        titleRelativeLayout = (RelativeLayout) view.findViewById(R.id.title_relativeLayout);
        genresRelativeLayout = (RelativeLayout) view.findViewById(R.id.genres_relativeLayout);
        mainFrameRelativeLayout = (RelativeLayout) view.findViewById(R.id.main_frame_relativeLayout);
        relationDescRelativeLayout = (RelativeLayout) view.findViewById(R.id.relacia_description_relativeLayout);
        notAvailableTextView = (TextView) view.findViewById(R.id.not_available_textView);
        startProgressBar = (ProgressBar) view.findViewById(R.id.archive_start_progressBar);
        // Tints the indeterminate spinner with the focus colour; MULTIPLY blends the colour with
        // the drawable's own pixels.
        startProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_focus), PorterDuff.Mode.MULTIPLY);
        contentProgressBar = (ProgressBar) view.findViewById(R.id.archive_content_progressBar);
        contentProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_focus), PorterDuff.Mode.MULTIPLY);
        searchRelativeLayout = (RelativeLayout) view.findViewById(R.id.search_relativeLayout);
        popularRelativeLayout = (RelativeLayout) view.findViewById(R.id.popular_relativeLayout);
        searchView = view.findViewById(R.id.focusable_search_view);
        popularView = view.findViewById(R.id.focusable_popular_view);
        seriesTitleTextView = (TextView) view.findViewById(R.id.season_title_textView);
        itemTitleTextView = (TextView) view.findViewById(R.id.item_title_textView);
        star1ImageView = (ImageView) view.findViewById(R.id.star1_imageView);
        star2ImageView = (ImageView) view.findViewById(R.id.star2_imageView);
        star3ImageView = (ImageView) view.findViewById(R.id.star3_imageView);
        star4ImageView = (ImageView) view.findViewById(R.id.star4_imageView);
        star5ImageView = (ImageView) view.findViewById(R.id.star5_imageView);
        programmeRelativeLayout = (RelativeLayout) view.findViewById(R.id.programme_relativeLayout);
        channelNameTextView = (TextView) view.findViewById(R.id.channel_name_textView);
        programmeDateTextView = (TextView) view.findViewById(R.id.programme_date_textView);
        programmeTimeTextView = (TextView) view.findViewById(R.id.programme_time_textView);
        descriptionTextView = (TextView) view.findViewById(R.id.description_textView);
        searchTabRelativeLayout = (RelativeLayout) view.findViewById(R.id.search_tab_relativeLayout);
        searchEditText = (EditText) view.findViewById(R.id.search_editText);
        searchButtonRelativeLayout = (RelativeLayout) view.findViewById(R.id.search_button_relativeLayout);
        cancelButtonRelativeLayout = (RelativeLayout) view.findViewById(R.id.cancel_button_relativeLayout);
        searchButtonView = view.findViewById(R.id.search_focus_view);
        cancelButtonView = view.findViewById(R.id.cancel_focus_view);
        closeTabRelativeLayout = (RelativeLayout) view.findViewById(R.id.close_tab_relativeLayout);
        yesCloseButton = (Button) view.findViewById(R.id.yes_close_button);
        noCloseButton = (Button) view.findViewById(R.id.no_close_button);
        parentRelativeLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);

        // This listener only tracks animRun. closeArchive later installs a different listener on
        // the same animation object.
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animRun = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animRun = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        parentRelativeLayout.startAnimation(fadeInAnim);

        return view;
    }

    /**
     * Wires every tab, list, grid and search-panel listener, then requests the genre list and the
     * first page of popular items.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With keepScroll true, this only resets the counters and highlights the popular tab; it
        // sends no request, because the first page is fetched at the end of this method.
        setSelectedGroup(CATEGORY_POPULAR, CATEGORY_POPULAR, true, null);
        // The focus listeners for the tabs and search-panel buttons swap a background colour, so
        // the control holding focus stands out.
        searchRelativeLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    searchRelativeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_focus));
                } else {
                    searchRelativeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_black_background));
                }
            }
        });

        searchRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchTab();
            }
        });

        popularRelativeLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    popularRelativeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_focus));
                } else {
                    popularRelativeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_black_background));
                }
            }
        });

        popularRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads popular items from offset 0. The switch then leaves any open series or
                // season, so that paging, selection and clicks work on the main list again.
                setSelectedGroup(CATEGORY_POPULAR, CATEGORY_POPULAR, false, null);
                switch (archiveSelection) {
                    case ARCHIVE_SERIES:
                        clearSeries();
                        break;
                    case ARCHIVE_SEASON:
                        clearSeries();
                        clearSeason();
                        break;
                    default:
                }
            }
        });

        genresListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A null genre skips the reload, but the drill-down state below is still reset.
                Genre item = genreArrayAdapter.getItem(position);
                if (item != null) {
                    setSelectedGroup(CATEGORY_NONE, item.getId(), false, null);
                }
                switch (archiveSelection) {
                    case ARCHIVE_SERIES:
                        clearSeries();
                        break;
                    case ARCHIVE_SEASON:
                        clearSeries();
                        clearSeason();
                        break;
                    default:
                }
            }
        });

        archiveGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            // Paging: a page is requested when the first visible position comes within
            // Constants.ARCHIVE_LAST_COUNT of the end of the grid, fewer items are loaded than the
            // server reports, and no download is pending. The request uses the loaded count as its
            // offset. Example: with 60 of 100 items loaded, once the first visible position
            // reaches 60 minus the threshold, a request for offset 60 goes out.
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                switch (archiveSelection) {
                    case ARCHIVE_MAIN:
                        if (!isDownloadingItems && firstVisibleItem >= totalItemCount - Constants.ARCHIVE_LAST_COUNT && currentCount < totalCount) {
                            ArchiveNetworking.getArchiveMainFromApi(ArchiveFragment.this, currentCount, genre, searchString);
                        }
                        break;
                    case ARCHIVE_SERIES:
                        // In a series, totalItemCount includes the Back cell, so the grid holds
                        // one cell more than seriesCurrentCount. The request uses the id of the
                        // series opened in the main list.
                        if (!isDownloadingItems && firstVisibleItem >= totalItemCount - Constants.ARCHIVE_LAST_COUNT && seriesCurrentCount < seriesTotalCount) {
                            ArchiveNetworking.getArchiveSeriesFromApi(ArchiveFragment.this, items.get(currentPosition).getId(), seriesCurrentCount);
                        }
                        break;
                    case ARCHIVE_SEASON:
                        if (!isDownloadingItems && firstVisibleItem >= totalItemCount - Constants.ARCHIVE_LAST_COUNT && seasonCurrentCount < seasonTotalCount) {
                            // Season pages are requested with both the series id and the season
                            // number, offset by the episodes already loaded.
                            ArchiveNetworking.getArchiveSeasonFromApi(ArchiveFragment.this, items.get(currentPosition).getId(), currentSeason, seasonCurrentCount);
                        }
                        break;
                    default:

                }
            }
        });

        // Fills the detail panel for the cell that gains focus. The panel shows title, stars, and
        // for playable entries the channel, date, time span and description.
        archiveGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (gridAdapter != null) {
                    ArchiveItem item = gridAdapter.getItem(position);
                    switch (archiveSelection) {
                        case ARCHIVE_MAIN:
                            // At the main level there is no series heading, so any heading left
                            // from a series is cleared.
                            seriesTitleTextView.setText("");
                            if (item != null) {
                                // Series entries have no channel or air time, so only the title
                                // and stars are shown.
                                if (item.isSeries()) {
                                    itemTitleTextView.setText(item.getTitle());
                                    setStar(item.getScore());
                                    programmeRelativeLayout.setVisibility(View.INVISIBLE);
                                } else {
                                    itemTitleTextView.setText(item.getTitle());
                                    setStar(item.getScore());
                                    programmeRelativeLayout.setVisibility(View.VISIBLE);
                                    channelNameTextView.setText(item.getChannel());
                                    try {
                                        // Both strings are parsed before any text is set. A parse
                                        // failure leaves the date and time text from the
                                        // previously focused item, while the description below is
                                        // still updated.
                                        Date startDate = inputFormat.parse(item.getStart());
                                        Date stopDate = inputFormat.parse(item.getStop());
                                        programmeDateTextView.setText(dateFormat.format(startDate));
                                        String time = timeFormat.format(startDate) + " - " + timeFormat.format(stopDate);
                                        programmeTimeTextView.setText(time);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    descriptionTextView.setText(item.getDescription());
                                }
                            }
                            break;
                        case ARCHIVE_SERIES:
                            // Inside a series, the heading keeps the series title whichever cell
                            // is focused.
                            seriesTitleTextView.setText(seriesTitle);
                            if (item != null) {
                                // The Back pseudo-item is recognised by its title. It gets no
                                // stars and no programme panel.
                                if ("Back".equals(item.getTitle())) {
                                    itemTitleTextView.setText(item.getTitle());
                                    star1ImageView.setVisibility(View.INVISIBLE);
                                    star2ImageView.setVisibility(View.INVISIBLE);
                                    star3ImageView.setVisibility(View.INVISIBLE);
                                    star4ImageView.setVisibility(View.INVISIBLE);
                                    star5ImageView.setVisibility(View.INVISIBLE);
                                    programmeRelativeLayout.setVisibility(View.INVISIBLE);
                                } else if (item.isSeason()) {
                                    // Season cells are labelled by number: season 2 shows "2. "
                                    // followed by the localized season word.
                                    String title = item.getSeasonNumber() + ". " +getActivity().getResources().getString(R.string.text_archive_season);
                                    itemTitleTextView.setText(title);
                                    setStar(item.getScore());
                                    programmeRelativeLayout.setVisibility(View.INVISIBLE);
                                } else {
                                    itemTitleTextView.setText(item.getTitle());
                                    setStar(item.getScore());
                                    programmeRelativeLayout.setVisibility(View.VISIBLE);
                                    channelNameTextView.setText(item.getChannel());

                                    try {
                                        // An episode without start or stop times keeps the date
                                        // and time text from the previous item.
                                        if (item.getStart() != null && item.getStop() != null) {
                                            Date startDate = inputFormat.parse(item.getStart());
                                            Date stopDate = inputFormat.parse(item.getStop());
                                            programmeDateTextView.setText(dateFormat.format(startDate));
                                            String time = timeFormat.format(startDate) + " - " + timeFormat.format(stopDate);
                                            programmeTimeTextView.setText(time);
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    descriptionTextView.setText(item.getDescription());
                                }
                            }
                            break;
                        // The season level leaves the series heading as it was set while the
                        // series was shown.
                        case ARCHIVE_SEASON:
                            if (item != null) {
                                if ("Back".equals(item.getTitle())) {
                                    itemTitleTextView.setText(item.getTitle());
                                    star1ImageView.setVisibility(View.INVISIBLE);
                                    star2ImageView.setVisibility(View.INVISIBLE);
                                    star3ImageView.setVisibility(View.INVISIBLE);
                                    star4ImageView.setVisibility(View.INVISIBLE);
                                    star5ImageView.setVisibility(View.INVISIBLE);
                                    programmeRelativeLayout.setVisibility(View.INVISIBLE);
                                } else {
                                    itemTitleTextView.setText(item.getTitle());
                                    setStar(item.getScore());
                                    programmeRelativeLayout.setVisibility(View.VISIBLE);
                                    channelNameTextView.setText(item.getChannel());
                                    try {
                                        if (item.getStart() != null) {
                                            Date startDate = inputFormat.parse(item.getStart());
                                            Date stopDate = inputFormat.parse(item.getStop());
                                            programmeDateTextView.setText(dateFormat.format(startDate));
                                            String time = timeFormat.format(startDate) + " - " + timeFormat.format(stopDate);
                                            programmeTimeTextView.setText(time);
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    descriptionTextView.setText(item.getDescription());
                                }
                            }
                            break;
                        default:
                    }
                }
            }

            // When no cell has focus, the title is blanked and the stars and programme panel are
            // hidden.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                itemTitleTextView.setText("");
                star1ImageView.setVisibility(View.INVISIBLE);
                star2ImageView.setVisibility(View.INVISIBLE);
                star3ImageView.setVisibility(View.INVISIBLE);
                star4ImageView.setVisibility(View.INVISIBLE);
                star5ImageView.setVisibility(View.INVISIBLE);
                programmeRelativeLayout.setVisibility(View.INVISIBLE);
            }
        });

        // A click drills into a series or season, steps back through a Back entry, or plays the
        // item.
        archiveGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // gridAdapter is null while a drill-down is loading; a click then does nothing.
                ArchiveItem item = gridAdapter != null ? gridAdapter.getItem(position) : null;
                switch (archiveSelection) {
                    case ARCHIVE_MAIN:
                        if (item != null) {
                            if (item.isSeries()) {
                                // Records the title and position of the series before the request,
                                // and nulls the adapter so the first series page creates a new
                                // one. The request starts at offset 0.
                                seriesTitle = item.getTitle();
                                archiveSelection = ARCHIVE_SERIES;
                                currentPosition = position;
                                gridAdapter = null;
                                contentProgressBar.setVisibility(View.VISIBLE);
                                ArchiveNetworking.getArchiveSeriesFromApi(ArchiveFragment.this, item.getId(), 0);
                            } else {
                                // Non-series entries at the main level are played directly.
                                playArchiveContent(item);
                            }
                        }
                        break;
                    case ARCHIVE_SERIES:
                        if (item != null) {
                            if ("Back".equals(item.getTitle())) {
                                // Back from a series reattaches the kept main list at the series'
                                // position. It then drops the series list and counts, so reopening
                                // a series loads from offset 0 again.
                                archiveSelection = ARCHIVE_MAIN;
                                gridAdapter = new ArchiveArrayAdapter(getActivity(), items);
                                archiveGridView.setAdapter(gridAdapter);
                                archiveGridView.setSelection(currentPosition);
                                seriesItems = new ArrayList<>();
                                seriesTotalCount = 0;
                                seriesCurrentCount = 0;
                            } else if (item.isSeason()) {
                                // Records the season's grid position before the request, so Back
                                // from the season can restore it.
                                archiveSelection = ARCHIVE_SEASON;
                                currentPositionSeries = position;
                                gridAdapter = null;
                                contentProgressBar.setVisibility(View.VISIBLE);
                                // A season item carries no id: the series is the one opened in
                                // the main grid.
                                currentSeason = item.getSeasonNumber();
                                ArchiveNetworking.getArchiveSeasonFromApi(ArchiveFragment.this, items.get(currentPosition).getId(), currentSeason, 0);
                            } else {
                                playArchiveContent(item);
                            }
                        }
                        break;
                    case ARCHIVE_SEASON:
                        if (item != null) {
                            if ("Back".equals(item.getTitle())) {
                                // Back from a season reattaches the kept series list at the
                                // season's position, and drops the season list and counts.
                                archiveSelection = ARCHIVE_SERIES;
                                gridAdapter = new ArchiveArrayAdapter(getActivity(), seriesItems);
                                archiveGridView.setAdapter(gridAdapter);
                                archiveGridView.setSelection(currentPositionSeries);
                                seasonItems = new ArrayList<>();
                                seasonCurrentCount = 0;
                                seasonTotalCount = 0;
                            } else {
                                playArchiveContent(item);
                            }
                        }
                        break;
                    default:
                }
            }
        });

        // The search and cancel buttons show a pink bar while focused and an invisible one
        // otherwise.
        searchButtonRelativeLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    searchButtonView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_pink));
                } else {
                    searchButtonView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_invisible));
                }
            }
        });

        cancelButtonRelativeLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    cancelButtonView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_pink));
                } else {
                    cancelButtonView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_invisible));
                }
            }
        });

        // Search runs the query; cancel hides the panel without searching.
        searchButtonRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchArchive();
            }
        });

        cancelButtonRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSearchTab();
            }
        });

        // Both requests go out together. The genre callback reveals the browsing screen, and the
        // main-page callback fills the grid.
        ArchiveNetworking.getGenresFromApi(this);
        ArchiveNetworking.getArchiveMainFromApi(this, 0, genre, null);
    }

    /**
     * Callback for the genre request. A non-null body reveals the browsing screen first and then
     * fills the list; a null body shows the not-available message and leaves the start screen in
     * place.
     */
    public void genres(JSONObject body) {
        if (body != null) {
            showArchive();
            try {
                setGenresToList(body);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            notAvailableTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Points the main list at a category or genre and resets its counters. With keepScroll false,
     * it also discards the main list and adapter, shows the spinner and requests offset 0. It then
     * highlights the matching tab.
     */
    public void setSelectedGroup(String category, String genre, boolean keepScroll, String searchString) {
        this.genre = genre;
        totalCount = 0;
        currentCount = 0;
        if (!keepScroll) {
            items = new ArrayList<>();
            gridAdapter = null;
            contentProgressBar.setVisibility(View.VISIBLE);
            // A popular request never carries search text. Other categories pass the argument
            // along, which is null for genre clicks and the typed text for searches.
            if (CATEGORY_POPULAR.equals(category)) {
                ArchiveNetworking.getArchiveMainFromApi(this, currentCount, this.genre, null);
            } else {
                ArchiveNetworking.getArchiveMainFromApi(this, currentCount, this.genre, searchString);
            }
        }
        // category must not be null, because a switch on a null String throws
        // NullPointerException. The tab colours mark popular or search; a genre choice clears both
        // tabs.
        switch (category) {
            case CATEGORY_NONE:
                popularView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_invisible));
                searchView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_invisible));
                break;
            case CATEGORY_POPULAR:
                popularView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_focus));
                searchView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_invisible));
                genresListView.setAdapter(genreArrayAdapter);
                break;
            case CATEGORY_SEARCH:
                searchView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_focus));
                popularView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_invisible));
                genresListView.setAdapter(genreArrayAdapter);
                break;
        }
    }

    /**
     * Builds a Genre from each object in the "genres" array and installs a new adapter with them.
     * A missing key or malformed entry throws JSONException before the adapter is replaced.
     */
    public void setGenresToList(JSONObject body) throws JSONException {
        JSONArray genres = body.getJSONArray("genres");
        ArrayList<Genre> genreArrayList = new ArrayList<>();
        for (int i = 0; i < genres.length(); i++) {
            JSONObject jsonObject = genres.getJSONObject(i);
            Genre genre = new Genre(jsonObject);
            genreArrayList.add(genre);
        }
        genreArrayAdapter = new ArchiveGenreArrayAdapter(getActivity(), genreArrayList);
        genresListView.setAdapter(genreArrayAdapter);
    }

    /**
     * Callback for main-list pages. The spinner is hidden whether or not a body arrived; a null
     * body instead shows the no-items message.
     */
    public void archiveMain(JSONObject body) {
        if (body != null) {
            contentProgressBar.setVisibility(View.INVISIBLE);
            try {
                setArchiveItemsToGrid(body);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            contentProgressBar.setVisibility(View.INVISIBLE);
            TextView textView = (TextView) view.findViewById(R.id.no_archive_items_textView);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends one page to the main list. total_count is read again on every page, and currentCount
     * grows by the size of the items array. A missing "items" or "total_count" key throws before
     * either count changes.
     */
    public void setArchiveItemsToGrid(JSONObject body) throws JSONException {
        JSONArray itemsJsonArray = body.getJSONArray("items");
        totalCount = body.getInt("total_count");
        currentCount += itemsJsonArray.length();
        for (int i = 0; i < itemsJsonArray.length(); i++) {
            JSONObject jsonObject = itemsJsonArray.getJSONObject(i);
            ArchiveItem item = new ArchiveItem(jsonObject);
            items.add(item);
        }
        // The first page after a reset creates the adapter and moves focus into the grid. Later
        // pages only notify the existing adapter, so the focus and scroll position stay where they
        // were.
        if (gridAdapter == null) {
            gridAdapter = new ArchiveArrayAdapter(getActivity(), items);
            archiveGridView.setAdapter(gridAdapter);
            archiveGridView.requestFocus();
        } else {
            gridAdapter.notifyDataSetChanged();
        }
        isDownloadingItems = false;
    }

    /**
     * Turns a score into five stars in half-star steps, one step per whole point: roughly
     * (floor(score) + 1) / 2 stars, capped at five. Example: 6.4 gives three full stars, a half
     * star and an empty one. Any score of 9 or more shows five full stars, and anything below 1,
     * negatives included, shows a single half star.
     */
    public void setStar(double score) {
        star1ImageView.setVisibility(View.VISIBLE);
        star2ImageView.setVisibility(View.VISIBLE);
        star3ImageView.setVisibility(View.VISIBLE);
        star4ImageView.setVisibility(View.VISIBLE);
        star5ImageView.setVisibility(View.VISIBLE);
        if (score >= 9.0) {
            star1ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star2ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star3ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star4ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star5ImageView.setImageResource(R.drawable.ic_archive_star_full);
        } else if (score >= 8.0) {
            star1ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star2ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star3ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star4ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star5ImageView.setImageResource(R.drawable.ic_archive_star_half);
        } else if (score >= 7.0) {
            star1ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star2ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star3ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star4ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star5ImageView.setImageResource(R.drawable.ic_archive_star_empty);
        } else if (score >= 6.0) {
            star1ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star2ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star3ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star4ImageView.setImageResource(R.drawable.ic_archive_star_half);
            star5ImageView.setImageResource(R.drawable.ic_archive_star_empty);
        } else if (score >= 5.0) {
            star1ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star2ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star3ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star4ImageView.setImageResource(R.drawable.ic_archive_star_empty);
            star5ImageView.setImageResource(R.drawable.ic_archive_star_empty);
        } else if (score >= 4.0) {
            star1ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star2ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star3ImageView.setImageResource(R.drawable.ic_archive_star_half);
            star4ImageView.setImageResource(R.drawable.ic_archive_star_empty);
            star5ImageView.setImageResource(R.drawable.ic_archive_star_empty);
        } else if (score >= 3.0) {
            star1ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star2ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star3ImageView.setImageResource(R.drawable.ic_archive_star_empty);
            star4ImageView.setImageResource(R.drawable.ic_archive_star_empty);
            star5ImageView.setImageResource(R.drawable.ic_archive_star_empty);
        } else if (score >= 2.0) {
            star1ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star2ImageView.setImageResource(R.drawable.ic_archive_star_half);
            star3ImageView.setImageResource(R.drawable.ic_archive_star_empty);
            star4ImageView.setImageResource(R.drawable.ic_archive_star_empty);
            star5ImageView.setImageResource(R.drawable.ic_archive_star_empty);
        } else if (score >= 1.0) {
            star1ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star2ImageView.setImageResource(R.drawable.ic_archive_star_empty);
            star3ImageView.setImageResource(R.drawable.ic_archive_star_empty);
            star4ImageView.setImageResource(R.drawable.ic_archive_star_empty);
            star5ImageView.setImageResource(R.drawable.ic_archive_star_empty);
        } else {
            star1ImageView.setImageResource(R.drawable.ic_archive_star_half);
            star2ImageView.setImageResource(R.drawable.ic_archive_star_empty);
            star3ImageView.setImageResource(R.drawable.ic_archive_star_empty);
            star4ImageView.setImageResource(R.drawable.ic_archive_star_empty);
            star5ImageView.setImageResource(R.drawable.ic_archive_star_empty);
        }
    }

    /**
     * Callback for series pages. A null body changes nothing.
     */
    public void archiveSeries(JSONObject body) {
        if (body != null) {
            contentProgressBar.setVisibility(View.INVISIBLE);
            try {
                setArchiveItemsSeriesToGrid(body);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends one page of a series, using the series entry at currentPosition in the main list.
     * Every entry takes the series title, and season entries also take the series id.
     */
    public void setArchiveItemsSeriesToGrid(JSONObject body) throws JSONException {
        JSONArray itemsJsonArray = body.getJSONArray("items");
        seriesTotalCount = body.getInt("total_count");
        seriesCurrentCount += itemsJsonArray.length();
        long id = items.get(currentPosition).getId();
        // Back is added only while the list is empty, so it stays at position 0 and later pages
        // append after it.
        if (seriesItems.size() == 0) {
            seriesItems.add(new ArchiveItem("Back"));
        }
        for (int i = 0; i < itemsJsonArray.length(); i++) {
            JSONObject jsonObject = itemsJsonArray.getJSONObject(i);
            ArchiveItem item = new ArchiveItem(jsonObject);
            item.setTitle(seriesTitle);
            if (item.isSeason()) {
                item.setId(id);
            }
            seriesItems.add(item);
        }
        // As with the main list, a null adapter means this is the first page after drilling in, so
        // a new adapter is attached; later pages only notify it.
        if (gridAdapter == null) {
            gridAdapter = new ArchiveArrayAdapter(getActivity(), seriesItems);
            archiveGridView.setAdapter(gridAdapter);
        } else {
            gridAdapter.notifyDataSetChanged();
        }
        isDownloadingItems = false;
    }

    /**
     * Callback for season pages. A null body changes nothing.
     */
    public void archiveSeason(JSONObject body) {
        if (body != null) {
            contentProgressBar.setVisibility(View.INVISIBLE);
            try {
                setArchiveItemsSeasonsToGrid(body);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends one page of episodes to the season list. Unlike series entries, episodes keep their
     * own titles and ids from the JSON.
     */
    public void setArchiveItemsSeasonsToGrid(JSONObject body) throws JSONException {
        JSONArray itemsJsonArray = body.getJSONArray("items");
        seasonTotalCount = body.getInt("total_count");
        seasonCurrentCount += itemsJsonArray.length();
        if (seasonItems.size() == 0) {
            seasonItems.add(new ArchiveItem("Back"));
        }
        for (int i = 0; i < itemsJsonArray.length(); i++) {
            JSONObject jsonObject = itemsJsonArray.getJSONObject(i);
            ArchiveItem item = new ArchiveItem(jsonObject);
            seasonItems.add(item);
        }
        if (gridAdapter == null) {
            gridAdapter = new ArchiveArrayAdapter(getActivity(), seasonItems);
            archiveGridView.setAdapter(gridAdapter);
        } else {
            gridAdapter.notifyDataSetChanged();
        }
        isDownloadingItems = false;
    }

    /**
     * Returns the level to main and empties the series list and counts. The grid and adapter are
     * left alone, since callers that use this also reload the main list.
     */
    public void clearSeries() {
        archiveSelection = ARCHIVE_MAIN;
        seriesItems = new ArrayList<>();
        seriesTotalCount = 0;
        seriesCurrentCount = 0;
    }

    /**
     * Returns the level to main and empties the season list and counts; like clearSeries, it
     * leaves the grid untouched.
     */
    public void clearSeason() {
        archiveSelection = ARCHIVE_MAIN;
        seasonItems = new ArrayList<>();
        seasonTotalCount = 0;
        seasonCurrentCount = 0;
    }

    /**
     * The hosting activity must be a TvActivity, otherwise the cast throws ClassCastException.
     */
    public void playArchiveContent(ArchiveItem ai) {
        TvActivity tvActivity = (TvActivity) getActivity();
        tvActivity.playArchiveContent(ai);
    }

    /**
     * Shows the search panel and puts the initial focus on cancel.
     */
    public void showSearchTab() {
        searchTabRelativeLayout.setVisibility(View.VISIBLE);
        cancelButtonRelativeLayout.requestFocus();
    }

    /**
     * Hides the search panel, clears the typed text and returns focus to the search tab.
     */
    public void closeSearchTab() {
        searchTabRelativeLayout.setVisibility(View.INVISIBLE);
        searchEditText.setText("");
        searchRelativeLayout.requestFocus();
    }

    /**
     * Stores the typed text, which also feeds later page requests, and reloads the main list with
     * the search key as its genre. An empty field still runs a search with empty text.
     */
    public void searchArchive() {
        searchString = searchEditText.getText().toString();
        setSelectedGroup(CATEGORY_SEARCH, CATEGORY_SEARCH, false, searchString);
        // A search from inside a series or season returns to the main level, as a category does.
        clearSeries();
        clearSeason();
        closeSearchTab();
    }

    /**
     * Swaps the start screen, a background and a spinner, for the browsing panels, and gives focus
     * to the popular tab.
     */
    public void showArchive() {
        archiveBackgroundRelativeLayout.setVisibility(View.INVISIBLE);
        startProgressBar.setVisibility(View.GONE);
        titleRelativeLayout.setVisibility(View.VISIBLE);
        genresRelativeLayout.setVisibility(View.VISIBLE);
        mainFrameRelativeLayout.setVisibility(View.VISIBLE);
        relationDescRelativeLayout.setVisibility(View.VISIBLE);
        searchRelativeLayout.setVisibility(View.VISIBLE);
        popularRelativeLayout.setVisibility(View.VISIBLE);
        popularRelativeLayout.requestFocus();
    }

    /**
     * Fades in the close-confirmation panel. Once the fade ends, the panel is made visible with
     * focus on the answer that keeps the archive open. This replaces whatever listener fadeInAnim
     * had before.
     */
    public void closeArchive() {
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animRun = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                closeTabRelativeLayout.setVisibility(View.VISIBLE);
                noCloseButton.requestFocus();
                animRun = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        closeTabRelativeLayout.startAnimation(fadeInAnim);

        // Both answers share one listener that branches on the clicked view's id.
        yesCloseButton.setOnClickListener(closeArchiveClickListener);

        noCloseButton.setOnClickListener(closeArchiveClickListener);
    }

    /**
     * Yes fades out the whole content and only then asks TvActivity to close the archive. No fades
     * out just the confirmation panel, hides it and returns focus to the popular tab.
     */
    private View.OnClickListener closeArchiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.yes_close_button:
                    fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            animRun = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The hosting activity must be a TvActivity; the close runs only after
                            // the fade has finished.
                            TvActivity tvActivity = (TvActivity) getActivity();
                            tvActivity.closeArchive();
                            animRun = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    parentRelativeLayout.startAnimation(fadeOutAnim);
                    break;
                case R.id.no_close_button:
                    fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            animRun = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            closeTabRelativeLayout.setVisibility(View.INVISIBLE);
                            popularRelativeLayout.requestFocus();
                            animRun = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    closeTabRelativeLayout.startAnimation(fadeOutAnim);
                    break;
            }
        }
    };
}
