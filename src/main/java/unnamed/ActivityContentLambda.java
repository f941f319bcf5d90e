/*
 * The main screen's root content: an animated scene behind the shown page, above a navigation bar
 * of three items (home, light effects, about), each with its drawn icon and indicator. The home
 * page holds the service status, the quick switches and beat detection; the effects page the
 * theme, tint and keying chips, particles and vibration. The settings sections come from
 * SettingsSectionLambda, bound to the activity's SettingsStore.
 */
package unnamed;

import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import io.github.alranex.rgbbeat.ui.MainActivity;

public final class ActivityContentLambda implements ComposableFunction {
    static final String[] PAGES = {"首页", "光效", "关于"};
    static final NavIcon[] ICONS = {NavIcon.HOME, NavIcon.BARS, NavIcon.ABOUT};
    static final SceneVariant[] SCENES = {SceneVariant.SPLIT, SceneVariant.LEAVES, SceneVariant.SUNSET};
    static final long ACCENT = ColorKt.colorFromInt(0xFFFF5C8A);
    static final SceneTheme THEME = new SceneTheme(true, ACCENT, ColorKt.colorFromInt(0xFF1A1033),
            ColorKt.colorFromInt(0xFF05030A), ColorKt.colorFromInt(0xFF7C4DFF), ColorKt.colorFromInt(0xFFFFFFFF));
    static final AppColors PALETTE = new AppColors(ColorKt.colorFromInt(0xFFFFFFFF),
            ColorKt.colorFromInt(0xFF938F99), ColorKt.colorFromInt(0xFF7C4DFF));

    public final MainActivity activity;
    public final byte kind;
    /** The index of the shown page. */
    public final TextState page = StateFactory.create(0);

    public ActivityContentLambda(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object apply(Object composer, Object changed) {
        Composer c = (Composer) composer;
        SettingsStore settings = activity.settings;
        int shown = (Integer) page.getValue();
        float time = SystemClock.uptimeMillis() / 1000f;
        float hue = settings.lightColorHue.getFloatValue();
        FrameLayout screen = new FrameLayout(c.context());
        c.begin(screen);
        SceneDrawingKt.sceneVariantCanvas(SCENES[shown], THEME, time, 0.6f, 0f, hue < 0 ? 300f : hue, 0f, 0f,
                new Modifier(-1f, -1f), c, 0);
        LinearLayout root = new LinearLayout(c.context());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // The window draws edge to edge, so the page starts below the action bar.
        TypedValue barSize = new TypedValue();
        if (activity.getActionBar() != null
                && activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, barSize, true)) {
            root.setPadding(0, TypedValue.complexToDimensionPixelSize(barSize.data,
                    activity.getResources().getDisplayMetrics()), 0, 0);
        }
        c.begin(root);
        ScrollView scroll = new ScrollView(c.context());
        scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        c.begin(scroll);
        LinearLayout column = new LinearLayout(c.context());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(c.dp(16), c.dp(16), c.dp(16), c.dp(16));
        c.begin(column);
        if (shown == 0) {
            ComponentsKt.section("运行状态", content((scope, cc, f) -> {
                boolean running = settings.isServiceRunning();
                ((Composer) cc).emit(ComponentsKt.text((Composer) cc, running ? "光效服务运行中" : "光效服务未运行",
                        15, running ? 0xFF1B7F3B : 0xFFB3261E, true));
                return Unit.INSTANCE;
            }), c);
            ComponentsKt.section("快捷开关", content(new SettingsSectionLambda(settings, (byte) 7)), c);
            ComponentsKt.section("节拍检测", content(new SettingsSectionLambda(settings, (byte) 4)), c);
        } else if (shown == 1) {
            ComponentsKt.section("光效主题", flow(settings, (byte) 0), c);
            ComponentsKt.section("光效色调", flow(settings, (byte) 3), c);
            ComponentsKt.section("抠图模式", flow(settings, (byte) 2), c);
            ComponentsKt.section("粒子", content(new SettingsSectionLambda(settings, (byte) 6)), c);
            ComponentsKt.section("震动", content(new SettingsSectionLambda(settings, (byte) 5)), c);
        } else {
            ComponentsKt.section("关于", content((scope, cc, f) -> {
                ((Composer) cc).emit(ComponentsKt.text((Composer) cc,
                        activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString(), 15, ComponentsKt.TEXT, false));
                return Unit.INSTANCE;
            }), c);
        }
        c.end();
        c.end();
        LinearLayout navigation = new LinearLayout(c.context());
        navigation.setPadding(c.dp(16), c.dp(8), c.dp(16), c.dp(16));
        c.begin(navigation);
        for (int i = 0; i < PAGES.length; i++) {
            int index = i;
            LinearLayout item = new LinearLayout(c.context());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            c.begin(item);
            FrameLayout icon = new FrameLayout(c.context());
            c.begin(icon);
            NowPlayingState motion = new NowPlayingState(new AnimatedFloat(i == shown ? 1f : 0f),
                    new AnimatedFloat(time), new AnimatedFloat(0.5f));
            CanvasKt.canvas(new Modifier(56f, 56f), new NavIndicatorDrawer(motion, ACCENT, i == shown, PALETTE), c, 0);
            CanvasKt.canvas(new Modifier(28f, 28f), new NavIconDrawer(i == shown ? 1f : 0f, ICONS[i], PALETTE.highlight), c, 0);
            icon.getChildAt(0).setLayoutParams(new FrameLayout.LayoutParams(c.dp(56), c.dp(56), Gravity.CENTER));
            icon.getChildAt(1).setLayoutParams(new FrameLayout.LayoutParams(c.dp(28), c.dp(28), Gravity.CENTER));
            c.end();
            ComponentsKt.choiceChip(PAGES[i], i == shown, () -> { page.setValue(index); return Unit.INSTANCE; }, null, null, c, 0);
            c.end();
        }
        c.end();
        c.end();
        c.end();
        return Unit.INSTANCE;
    }

    private static ComposableContent content(Renderable block) {
        return new ComposableContent(0, true, block);
    }

    /** A chip section, laid out in a flow row. */
    private static ComposableContent flow(SettingsStore settings, byte variant) {
        return content((scope, composer, changed) -> {
            FlowLayoutKt.flowRow(null, new SpacedAligned(8.0f, true, new ErrorHandler((byte) 0)), null, null, 0, 0,
                    content(new SettingsSectionLambda(settings, variant)), (Composer) composer, 0);
            return Unit.INSTANCE;
        });
    }
}
