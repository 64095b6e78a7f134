package midlet;

import belvevik.ImageItem;
import belvevik.Item;
import belvevik.ItemCanvas;
import belvevik.Resources;
import belvevik.TextParser;
import belvevik.SelectionGroup;
import belvevik.TextBlock;
import belvevik.ResourceReader;
import belvevik.MarqueeItem;
import belvevik.TextItem;
import belvevik.SpacerItem;
import belvevik.SegmentGauge;

import lannetix.SocketClient;
import lannetix.SocketWorker;

import utils.ByteDecoder;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends ItemCanvas implements Runnable, CanvasListener {
    // === FIELDS ===
    private static MainCanvas instance = null;
    public static MainCanvas getInstance() {
        if (MainCanvas.instance == null) {
            MainCanvas.instance = new MainCanvas();
        }
        return MainCanvas.instance;
    }

    // Current screen
    int screenState;
    // Mode for reading text (negative resumes at the saved position)
    int loadMode;
    // Menu option just selected
    int selectedOption;
    // Currently selected release
    int selectedRelease;
    // Release that was loaded before the current download, restored when the download fails
    int previousRelease;
    // Release currently loaded
    int loadedRelease = -1;

    // Whether the loading picture is drawn instead of the screen content
    boolean loadingShowing;
    //Whether canvas is currently busy
    boolean busy;

    // Toggle: Font selection
    public SelectionGroup fontToggle;
    // Toggle: Color selection
    public SelectionGroup colorToggle;
    // Toggle: Line spacing selection
    public SelectionGroup spacingToggle;

    // Network client
    private SocketWorker network = new SocketWorker(this);

    private TextBlock titleLabel;
    private SegmentGauge progressBar;

    // Set when the user leaves the download screen before the answer arrives
    private boolean downloadCancelled;
    private byte pendingAction;
    private byte nextAction; // screen to return to from reading: 0=main menu, 1=release list

    byte taskType;        // background task (0=build reading screen, 1=line spacing, 2=font)
    private byte downloadPhase;       // download state (0=fetch list, 1=fetch release)
    private String staleKey;
    private String currentKey;
    private Timer timer = new Timer();
    LoadingDoneTask delayTask;

    // Releases
    private int[] releaseIds;
    private String[] releaseNames;

    public final int getWidth() {
        return 176;
    }

    public final int getHeight() {
        return 220;
    }

    public MainCanvas() {
        this.setFullScreenMode(true);
        this.titleImage = Resources.getImage(2);

        this.selectedOption = 1;

        this.scrollBar.setColors(23346, 23346, -1, -1);
        scrollBar.left = 172;
        scrollBar.top = 11;
        scrollBar.width = 3;
        scrollBar.height = 179;
        this.leftMargin = 6;
        this.itemWidth = scrollBar.left - this.leftMargin - 2;
        this.setCustomFont(Resources.getFont(0));

        this.listener = this;

        this.titleLabel = new TextBlock(this);
        this.titleLabel.setText(new StringBuffer(Resources.getText(17)));
        this.titleLabel.skipped = true;
        this.titleLabel.x = 5;

        this.progressBar = new SegmentGauge(this, 10, 0, 7501433, 15690241, 0, 0);
        this.progressBar.x = 20;
        this.progressBar.width = scrollBar.left - (this.progressBar.x << 1);

        this.show(Ostrie.getInstance());
        String serverUrl = Ostrie.getInstance().getAppProperty("Server-URL");
        this.network.setClient(new SocketClient(serverUrl != null ? serverUrl : "socket://203.0.113.10:8836"));
    }

    // =========================================================================
    // === BACKGROUND EXECUTION ===
    // =========================================================================

    public final void run() {
        switch (this.taskType) {
        default:
            break;

        case 0: // Build the reading screen
            Item marker = null;
            this.screenState = 4;
            this.spacing = 1;
            this.scrollBarVisible = false;
            this.focusVisible = false;
            this.clearItems();
            if (progressBar.isRunning()) progressBar.stop();
            this.bgImage = null;
            switch (SettingsStore.values[0]) {
            default:
                break;
            case 0:
                this.bgColor = 16777215;
                break;
            case 1:
                this.bgColor = 14221280;
                break;
            case 2:
                this.bgColor = 10281983;
                break;
            case 3:
                this.bgImage = Resources.getImage(3);
                break;
            }
            this.footerImage = Resources.getStyle(5).getFrame(1);
            this.setCustomFont(Resources.getFont(SettingsStore.values[4]));
            this.scrollBarVisible = true;

            String rawBytes;
            if (RecordStoreUtil.getRecordCount("part1") > 0) {
                rawBytes = ResourceReader.readRecordStore("part1").toString();
            } else if (RecordStoreUtil.getRecordCount("part2") > 0) {
                rawBytes = ResourceReader.readRecordStore("part2").toString();
            } else {
                rawBytes = ResourceReader.readResource("/data/text.txt").toString();
            }

            // Sections are separated by '~': title, then pairs of text and rating
            int sectionEnd = rawBytes.indexOf("~", 0);
            sectionEnd++;
            this.addItem(new SpacerItem(this, 3));
            MarqueeItem item = new MarqueeItem(this, rawBytes.substring(0, sectionEnd - 1), 2, 0);
            item.x = 5;
            this.addItem(item);
            int pos = sectionEnd;
            while (rawBytes.indexOf("~", pos) > 0) {
                this.addItem(new SpacerItem(this, 6));
                ImageItem separator = new ImageItem(this, Resources.getImage(4));
                separator.x = 5;
                this.addItem(separator);
                this.addItem(new SpacerItem(this, 5));
                sectionEnd = rawBytes.indexOf("~", pos);
                sectionEnd++;
                TextBlock textBlock = new TextBlock(this);
                textBlock.x = 4;
                textBlock.setLineSpacing(SettingsStore.values[1]);
                textBlock.setText(new StringBuffer(rawBytes.substring(pos, sectionEnd - 1)));
                this.addItem(textBlock);
                pos = sectionEnd;
                sectionEnd = rawBytes.indexOf("~", pos);
                sectionEnd++;
                int count = Integer.parseInt(rawBytes.substring(pos, sectionEnd - 1));
                pos = sectionEnd;
                this.addItem(new SpacerItem(this, 5));
                if (count > 0) {
                    marker = new TextItem(this, Resources.getText(18));
                    marker.hidden = true;
                    marker.x = 6;
                    marker.width = marker.stringWidth(Resources.getText(18));
                    this.addItem(marker);
                }
                for (int i = 0; i < count; i++) {
                    Item star = new ImageItem(this, Resources.getImage(8));
                    star.hidden = i != count - 1;
                    star.x += marker.x + marker.width + i * 13;
                    this.addItem(star);
                }
            }

            this.addItem(new SpacerItem(this, 5));
            MarqueeItem scrollLabel = new MarqueeItem(this, Resources.getText(2), 0, 5);
            scrollLabel.width = Resources.getStyle(scrollLabel.getIconIndex()).getFrame(scrollLabel.getIconFrame()).getWidth() + scrollLabel.getGap() + scrollLabel.stringWidth(Resources.getText(2));
            this.addItem(scrollLabel);
            this.setNavMode(NAV_PIXEL);
            this.fastScrollStep = 150;

            if (loadMode < 0) {
                this.topIndex = SettingsStore.values[2];
                this.topOffset = SettingsStore.values[3];
                if (this.topIndex == this.lastVisible && this.topOffset == this.maxOffset) {
                    ((MarqueeItem) this.getItem(this.getItemCount() - 1)).setIcon(0, 4);
                } else {
                    ((MarqueeItem) this.getItem(this.getItemCount() - 1)).setIcon(0, 5);
                }
            }
            break;

        case 1: // Toggle line spacing
            SettingsStore.values[1] = (SettingsStore.values[1] + 1) % 2;
            for (int i = 0; i < this.getItemCount(); i++) {
                if (this.getItem(i) instanceof TextBlock) {
                    ((TextBlock) this.getItem(i)).setLineSpacing(SettingsStore.values[1]);
                }
            }
            this.setNavMode(NAV_PIXEL);
            break;

        case 2: // Toggle font
            SettingsStore.values[4] = (SettingsStore.values[4] + 1) % 2;
            for (int i = 0; i < this.getItemCount(); i++) {
                this.getItem(i).setCustomFont(Resources.getFont(SettingsStore.values[4]));
            }
            this.setNavMode(NAV_PIXEL);
            break;
        }
        busy = false;
    }

    // === SCREEN SETUP ===
    public final void showScreen(byte screenState) {
        this.clearItems();
        this.setCustomFont(Resources.getFont(0));
        this.bgImage = Resources.getImage(3);
        this.spacing = 1;

        this.screenState = screenState;
        this.scrollBarVisible = false;
        this.focusVisible = false;

        if (progressBar != null && progressBar.isRunning()) progressBar.stop();

        switch (this.screenState) {
        default:
            break;

        case 0:  // Main menu
            this.footerImage = Resources.getStyle(5).getFrame(0);
            this.spacing = 3;
            this.addItem(new SpacerItem(this, 10));
            for (int i = 0; i < 5; i++) {
                MarqueeItem item = new MarqueeItem(this, Resources.getText(i), 0, i * 2 + 1 - (this.selectedOption == i + 1 ? 1 : 0));
                item.setGap(5);
                item.x = 10;
                this.addItem(item);
            }
            this.setNavMode(NAV_ITEM);
            this.setFocusIndex(this.selectedOption);
            break;

        case 6: // Release list
            this.footerImage = Resources.getStyle(5).getFrame(1);
            this.scrollBarVisible = true;
            this.spacing = 3;
            MarqueeItem item = new MarqueeItem(this, Resources.getText(2), 2, 0);
            item.skipped = true;
            this.addItem(item);
            this.addItem(new SpacerItem(this, 1));
            ImageItem icon = new ImageItem(this, Resources.getImage(4));
            icon.skipped = true;
            this.addItem(icon);
            this.addItem(new SpacerItem(this, 4));
            int[] savedReleases = new int[RecordStoreUtil.getRecordCount("list")];
            RecordStoreUtil.readAllInts("list", savedReleases);
            for (int i = 0; i < this.releaseNames.length; i++) {
                if (savedReleases.length > 0) {
                    for (int j = 0; j < savedReleases.length; j++) {
                        if (this.releaseIds[i] == savedReleases[j]) {
                            item = new MarqueeItem(this, this.releaseNames[i], 0, 5 - (i == this.selectedRelease ? 1 : 0));
                            break;
                        }
                        if (j == savedReleases.length - 1) {
                            item = new MarqueeItem(this, this.releaseNames[i], 0, 11 - (i == this.selectedRelease ? 1 : 0));
                        }
                    }
                } else {
                    item = new MarqueeItem(this, this.releaseNames[i], 0, 11 - (i == this.selectedRelease ? 1 : 0));
                }
                this.addItem(item);
            }
            this.setNavMode(NAV_ITEM);
            this.setFocusIndex(this.selectedRelease + 4);
            break;

        case 5: // Download progress
            downloadCancelled = false;
            this.footerImage = Resources.getStyle(5).getFrame(1);
            this.spacing = 3;
            this.addItem(new SpacerItem(this, 2));
            MarqueeItem downloadLabel = new MarqueeItem(this, Resources.getText(2), 2, 0);
            downloadLabel.skipped = true;
            this.addItem(downloadLabel);
            this.addItem(new SpacerItem(this, 0));
            ImageItem progressIcon = new ImageItem(this, Resources.getImage(4));
            progressIcon.skipped = true;
            this.addItem(progressIcon);
            this.addItem(new SpacerItem(this, 4));
            this.addItem(this.titleLabel);
            MarqueeItem progressLabel = new MarqueeItem(this, Resources.getText(5), 3, 0);
            progressLabel.skipped = true;
            progressLabel.width = 100;
            progressLabel.x = 40;
            this.addItem(progressLabel);
            this.addItem(new SpacerItem(this, 4));
            this.addItem(this.progressBar);
            this.setNavMode(NAV_PIXEL);
            this.topIndex = 0;
            this.topOffset = 0;
            break;

        case 3:  // Help screen
            this.footerImage = Resources.getStyle(5).getFrame(1);
            this.scrollBarVisible = true;
            this.spacing = 0;
            this.addItem(new SpacerItem(this, 5));
            MarqueeItem helpTitle = new MarqueeItem(this, Resources.getText(4), 2, 0);
            helpTitle.x = 8;
            this.addItem(helpTitle);
            this.addItem(new SpacerItem(this, 6));
            ImageItem helpIcon = new ImageItem(this, Resources.getImage(4));
            helpIcon.x = 8;
            this.addItem(helpIcon);
            this.addItem(new SpacerItem(this, 10));
            TextBlock helpText = new TextBlock(this);
            helpText.setText(ResourceReader.readResource("/data/help.txt"));
            this.addItem(helpText);
            ImageItem helpImage = new ImageItem(this, Resources.getImage(10));
            helpImage.x = (this.getContentWidth() - helpImage.width) / 2;
            this.addItem(helpImage);
            this.setNavMode(NAV_PIXEL);
            this.fastScrollStep = 150;
            break;

        case 1: // Settings screen
            this.footerImage = Resources.getStyle(5).getFrame(1);
            this.borderStyle = RENDER_OVERLAY;
            this.borderImage = Resources.getStyle(1).getFrame(2);
            this.scrollBarVisible = true;
            this.focusVisible = true;
            this.spacing = 0;
            MarqueeItem header = new MarqueeItem(this, Resources.getText(3), 2, 0);
            header.skipped = true;
            this.addItem(header);
            this.addItem(new SpacerItem(this, 6));
            ImageItem headerIcon = new ImageItem(this, Resources.getImage(4));
            headerIcon.skipped = true;
            this.addItem(headerIcon);
            this.addItem(new SpacerItem(this, 8));
            MarqueeItem fontLabel = new MarqueeItem(this, Resources.getText(6), 4, 0);
            fontLabel.skipped = true;
            this.addItem(fontLabel);
            this.addItem(new SpacerItem(this, 1));
            ImageItem fontFrame = new ImageItem(this, Resources.getImage(5));
            fontFrame.skipped = true;
            this.addItem(fontFrame);
            this.fontToggle = new SelectionGroup(this, 1);
            this.fontToggle.disableToggle();
            this.fontToggle.x = 12;
            this.fontToggle.width = 90;
            ImageItem fontOnImg = new ImageItem(this, Resources.getImage(6));
            fontOnImg.skipped = true;
            fontOnImg.hidden = true;
            this.addItem(fontOnImg);
            this.fontToggle.addItem(Resources.getText(8), 1, 1);
            ImageItem fontOffImg = new ImageItem(this, Resources.getImage(7));
            fontOffImg.skipped = true;
            fontOffImg.hidden = true;
            this.addItem(fontOffImg);
            this.fontToggle.addItem(Resources.getText(7), 1, 0);
            this.fontToggle.selectItem(SettingsStore.values[4]);
            this.addItem(new SpacerItem(this, 15));
            MarqueeItem colorLabel = new MarqueeItem(this, Resources.getText(9), 4, 1);
            colorLabel.skipped = true;
            this.addItem(colorLabel);
            this.addItem(new SpacerItem(this, 1));
            this.colorToggle = new SelectionGroup(this, 1);
            this.colorToggle.disableToggle();
            this.colorToggle.x = 12;
            this.colorToggle.width = 90;
            ImageItem colorFrame = new ImageItem(this, Resources.getImage(5));
            colorFrame.skipped = true;
            this.addItem(colorFrame);
            ImageItem colorOnImg = new ImageItem(this, Resources.getImage(6));
            colorOnImg.skipped = true;
            colorOnImg.hidden = true;
            this.addItem(colorOnImg);
            this.colorToggle.addItem(Resources.getText(10), 1, 1);
            ImageItem colorOffImg = new ImageItem(this, Resources.getImage(6));
            colorOffImg.skipped = true;
            colorOffImg.hidden = true;
            this.addItem(colorOffImg);
            this.colorToggle.addItem(Resources.getText(11), 1, 0);
            ImageItem colorWhite = new ImageItem(this, Resources.getImage(6));
            colorWhite.skipped = true;
            colorWhite.hidden = true;
            this.addItem(colorWhite);
            this.colorToggle.addItem(Resources.getText(12), 1, 0);
            ImageItem colorDarkImg = new ImageItem(this, Resources.getImage(7));
            colorDarkImg.skipped = true;
            colorDarkImg.hidden = true;
            this.addItem(colorDarkImg);
            this.colorToggle.addItem(Resources.getText(13), 1, 0);
            this.colorToggle.selectItem(SettingsStore.values[0]);
            this.addItem(new SpacerItem(this, 15));
            MarqueeItem spacingLabel = new MarqueeItem(this, Resources.getText(14), 4, 2);
            spacingLabel.skipped = true;
            this.addItem(spacingLabel);
            this.addItem(new SpacerItem(this, 1));
            this.spacingToggle = new SelectionGroup(this, 1);
            this.spacingToggle.disableToggle();
            this.spacingToggle.x = 12;
            this.spacingToggle.width = 90;
            ImageItem spacingFrame = new ImageItem(this, Resources.getImage(5));
            spacingFrame.skipped = true;
            this.addItem(spacingFrame);
            ImageItem spacingOnImg = new ImageItem(this, Resources.getImage(6));
            spacingOnImg.skipped = true;
            spacingOnImg.hidden = true;
            this.addItem(spacingOnImg);
            this.spacingToggle.addItem(Resources.getText(15), 1, 1);
            ImageItem spacingOffImg = new ImageItem(this, Resources.getImage(7));
            spacingOffImg.skipped = true;
            spacingOffImg.hidden = true;
            this.addItem(spacingOffImg);
            this.spacingToggle.addItem(Resources.getText(16), 1, 0);
            this.spacingToggle.selectItem(SettingsStore.values[1]);
            this.setNavMode(NAV_ITEM);
            this.setFocusIndex(8);
            break;
        }
        this.repaintNow();
        super.onTick(screenState);
    }

    // === BACK ACTION ===
    public final void onBack() {
        switch (this.screenState) {
        default:
            break;
        case 0:
            Ostrie.getInstance().exit();
            return;
        case 5:    // Download progress
            downloadCancelled = true;
            switch (downloadPhase) {
            default:
                break;
            case 0: // Fetching the release list
                this.showScreen((byte) 0);
                break;
            case 1: // Fetching a release
                this.showScreen((byte) 6);
                break;
            }
            return;
        case 3:      // Help screen
        case 6:     // Release list
            this.showScreen((byte) 0);
            break;
        case 4: // Reading screen
            if (this.screenState == 4) {
                SettingsStore.values[2] = this.topIndex;
                SettingsStore.values[3] = this.topOffset;
            }
            switch (nextAction) {
            default:
                break;
            case 0: // Main menu
                this.showScreen((byte) 0);
                break;
            case 1:  // Release list
                this.showScreen((byte) 6);
                break;
            }
            return;
        case 1: // Settings
            SettingsStore.values[0] = this.colorToggle.getSelectedIndex();
            SettingsStore.values[1] = this.spacingToggle.getSelectedIndex();
            SettingsStore.values[4] = this.fontToggle.getSelectedIndex();
            showScreen((byte) 0); // return to main menu
            return;
        }
    }

    // === FOCUS HANDLING ===
    public final void onSelect() {
        switch (this.screenState) {
        default:
            break;
        case 0: // Main menu
            onMenuSelected();
            return;
        case 1: // Settings
            highlightFocused();
            break;
        case 6: // Release list
            downloadRelease();
            return;
        }
    }

    public final void onFocusMoved() {
        Item selected = this.getItem(this.focusIndex);
        Item deselected = this.getItem(this.prevFocus);
        switch (screenState) {
        default:
            break;
        case 0: // Main menu
        case 6: // Release list
            if (selected instanceof MarqueeItem && deselected instanceof MarqueeItem) {
            } else {
                break;
            }
            ((MarqueeItem) selected).setIcon(((MarqueeItem) selected).getIconIndex(), ((MarqueeItem) selected).getIconFrame() - 1);
            ((MarqueeItem) deselected).setIcon(((MarqueeItem) deselected).getIconIndex(), ((MarqueeItem) deselected).getIconFrame() + 1);
            break;
        }
    }

    private void onMenuSelected() {
        this.selectedOption = this.focusIndex;
        switch (this.selectedOption) {
        default:
            break;

        case 1: // Read from the beginning
            busy = true;
            loadingShowing = true;
            this.keysEnabled = false;
            nextAction = 0;
            taskType = 0;
            loadMode = 0;
            delayTask = new LoadingDoneTask();
            timer.schedule(delayTask, 500L);
            new Thread(this).start();
            this.repaintNow();
            return;

        case 2: // Continue
            busy = true;
            loadingShowing = true;
            this.keysEnabled = false;
            nextAction = 0;
            taskType = 0;
            loadMode = -1;
            delayTask = new LoadingDoneTask();
            timer.schedule(delayTask, 500L);
            new Thread(this).start();
            this.repaintNow();
            return;

        case 3: // Download
            this.selectedRelease = 0;
            if (this.releaseIds == null) {
                downloadPhase = 0;
                if (network.stopped) {
                    pendingAction = 0;
                    network.start();
                }
                this.showScreen((byte) 5);
                network.setRequest(new StringBuffer().append("getList useragent:").append(Ostrie.getInstance().getAppProperty("User-agent")).append("\u0000").toString());
                progressBar.start(200, 50, 1);
            } else {
                this.showScreen((byte) 6);
            }
            return;

        case 4: // Settings
            this.showScreen((byte) 1);
            return;

        case 5: // Help
            this.showScreen((byte) 3);
            break;
        }
    }

    private void downloadRelease() {
        downloadPhase = 1;
        this.selectedRelease = this.focusIndex - 4;
        if (loadedRelease == this.selectedRelease) {
            busy = true;
            loadingShowing = true;
            this.keysEnabled = false;
            taskType = 0; // reload same release
            delayTask = new LoadingDoneTask();
            timer.schedule(delayTask, 500L);
            new Thread(this).start();
            this.repaintNow();
            return;
        }
        int freeSpace = 0;
        if (RecordStoreUtil.getRecordCount("part1") > 0) {
            freeSpace = RecordStoreUtil.getFreeSize("part2");
            currentKey = "part2";
            staleKey = "part1";
        } else {
            freeSpace = RecordStoreUtil.getFreeSize("part1");
            currentKey = "part1";
            staleKey = "part2";
        }
        previousRelease = loadedRelease;
        if (network.stopped) {
            pendingAction = 1;
            network.start();
        }
        this.showScreen((byte) 5);
        network.setRequest(new StringBuffer().append("getRelease release:").append(this.releaseIds[this.selectedRelease]).append('\u0001').append("size:").append(String.valueOf(freeSpace)).append('\u0001').append("port:").append(Resources.getText(21)).append('\u0001').append("useragent:").append(Ostrie.getInstance().getAppProperty("User-agent")).append("\u0000").toString());
        progressBar.start(200, 50, 1);
        loadedRelease = this.selectedRelease;
    }

    // =========================================================================
    // === INPUT / RENDERING ===
    // =========================================================================
    private void highlightFocused() {
        ((MarqueeItem) this.getFocusedItem()).handleKey(5);
    }

    protected final void handleKey(int keyCode) {
        int code = Math.abs(keyCode);
        super.handleKey(code);
        if (this.keyHandled) {
        } else if (!this.keysEnabled) {
            return;
        } else {
            if (keyCode == -11) {
                if (this.listener != null) {
                    this.listener.onBack();
                }
            }
        }
        switch (code) {
        case MENU_UP:
        case MENU_DOWN:
        case PAGE_UP:
        case PAGE_DOWN:
        case KEY_NUM2:
        case KEY_NUM4:
        case KEY_NUM6:
        case KEY_NUM8: // Navigation keys
            if (this.screenState == 4) {
                Item lastItem = this.getItem(this.getItemCount() - 1);
                if (lastItem instanceof MarqueeItem) {
                    if (this.topIndex == this.lastVisible && this.topOffset == this.maxOffset) {
                        ((MarqueeItem) lastItem).setIcon(0, 4);
                        this.repaintNow();
                    } else {
                        ((MarqueeItem) lastItem).setIcon(0, 5);
                        this.repaintNow();
                    }
                }
            }
            break;
        case 5:
        case KEY_NUM5: // Select
            switch (this.screenState) {
            default:
                break;
            case 0: // Main menu
                this.onSelect();
                break;
            case 4: // Reading
                if (this.topIndex == this.lastVisible && this.topOffset == this.maxOffset) {
                    SettingsStore.values[2] = this.topIndex;
                    SettingsStore.values[3] = this.topOffset;
                    if (this.releaseIds == null) {
                        downloadPhase = 0;
                        if (network.stopped) {
                            pendingAction = 0;
                            network.start();
                        }
                        this.showScreen((byte) 5);
                        network.setRequest(new StringBuffer().append("getList useragent:").append(Ostrie.getInstance().getAppProperty("User-agent")).append("\u0000").toString());
                        progressBar.start(200, 50, 1);
                    } else {
                        this.showScreen((byte) 6);
                    }
                }
                break;
            case 6: // Release list
                this.onSelect();
                break;
            }
            break;
        case KEY_POUND: // # key (font toggle)
            if (this.screenState == 4) {
                busy = true;
                loadingShowing = true;
                this.keysEnabled = false;
                taskType = 2;
                delayTask = new LoadingDoneTask();
                timer.schedule(delayTask, 500L);
                new Thread(this).start();
                this.repaintNow();
                return;
            }
            break;
        case KEY_STAR: // * key (color toggle)
            if (this.screenState == 4) {
                this.bgImage = null;
                SettingsStore.values[0] = (SettingsStore.values[0] + 1) % 4;
                switch (SettingsStore.values[0]) {
                default:
                    break;
                case 0:
                    this.bgColor = 16777215;
                    break;
                case 1:
                    this.bgColor = 14221280;
                    break;
                case 2:
                    this.bgColor = 10281983;
                    break;
                case 3:
                    this.bgImage = Resources.getImage(3);
                    break;
                }
                this.repaintNow();
                return;
            }
            break;
        case KEY_NUM0: // 0 key (line spacing toggle)
            if (this.screenState == 4) {
                busy = true;
                loadingShowing = true;
                this.keysEnabled = false;
                taskType = 1;
                delayTask = new LoadingDoneTask();
                timer.schedule(delayTask, 500L);
                new Thread(this).start();
                this.repaintNow();
                return;
            }
            break;
        default:
            break;
        }
    }

    protected final void drawOverlay(Graphics g, int x, int y) {
        switch (this.screenState) {
        default:
            break;
        case 1: // Settings
            Resources.getStyle(1).drawFrame(g, 2, x, y + 2);
            break;
        }
    }

    protected final void paintContent(Graphics g) {
        if (loadingShowing) {
            g.drawImage(Resources.getImage(9), (this.getWidth() - Resources.getImage(9).getWidth()) / 2, (this.getHeight() - Resources.getImage(9).getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        } else {
            super.paintContent(g);
            switch (this.screenState) {
            default:
                break;

            case 3:  // Help screen
            case 4: // Reading screen
                g.setColor(11119793);
                g.drawRect(0, 12, 172, 177);
                break;
            }

        }
    }

    public final void onConnectionDenied() {
        try {
            Thread.sleep(500L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.pendingAction == 0) {
            this.showScreen((byte) 0);
        }
        if (this.pendingAction == 1) {
            this.showScreen((byte) 6);
            this.loadedRelease = this.previousRelease;
        }
    }

    public final void onNetworkError(IOException ioe) {
        ioe.printStackTrace();
        try {
            Thread.sleep(500L);
        } catch (Exception e2) {
            ioe.printStackTrace();
        }
        if (this.downloadPhase == 1) {
            this.loadedRelease = this.previousRelease;
        }
        this.showScreen((byte) 0);
    }

    public final void onDataReceived(byte[] data) {
        if (data == null) {
        } else {
            switch (downloadPhase) {
            default:
                break;
            case 0: // Release list received
                String responseString = ByteDecoder.decode(data, 0, data.length);
                this.releaseIds = TextParser.parseIntArray(responseString);
                this.releaseNames = TextParser.parseLines(responseString, this.releaseIds.length);
                if (this.downloadCancelled) {
                } else {
                    this.showScreen((byte) 6);
                    return;
                }
                break;
            case 1: // Reading text received
                RecordStoreUtil.writeBytes(currentKey, data);
                RecordStoreUtil.deleteStore(staleKey);
                RecordStoreUtil.addIntRecord("list", this.releaseIds[this.selectedRelease]);
                nextAction = 1;
                loadMode = 0;
                if (this.downloadCancelled) {
                } else {
                    this.busy = true;
                    this.keysEnabled = false;
                    this.taskType = 0;
                    this.delayTask = new LoadingDoneTask();
                    this.timer.schedule(this.delayTask, 500L);
                    new Thread(this).run();
                }
                this.network.stop();
                break;
            }
        }
    }
}
