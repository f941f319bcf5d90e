/*
 * The main screen's root content: the shown page above a navigation bar of three items (home,
 * light effects, about). The home page holds the service status, the quick switches and beat
 * detection; the effects page the theme, tint and keying chips, particles and vibration. The
 * settings sections come from SettingsSectionLambda, bound to the activity's SettingsStore.
 */
package unnamed;

import android.widget.LinearLayout;
import android.widget.ScrollView;

import io.github.alranex.rgbbeat.ui.MainActivity;

public final class ActivityContentLambda implements ComposableFunction {
    static final String[] PAGES = {"首页", "光效", "关于"};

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
        LinearLayout root = new LinearLayout(c.context());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        c.begin(root);
        ScrollView scroll = new ScrollView(c.context());
        scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        c.begin(scroll);
        LinearLayout column = new LinearLayout(c.context());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(c.dp(16), c.dp(16), c.dp(16), c.dp(16));
        c.begin(column);
        int shown = (Integer) page.getValue();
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
            ComponentsKt.choiceChip(PAGES[i], i == shown, () -> { page.setValue(index); return Unit.INSTANCE; }, null, null, c, 0);
        }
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
            DrawStyle.flowRow(null, new Border(8.0f, true, new ErrorHandler((byte) 0)), null, null, 0, 0,
                    content(new SettingsSectionLambda(settings, variant)), (Composer) composer, 0);
            return Unit.INSTANCE;
        });
    }
}
