/*
 * Abstract Android view that lists the entries of one directory and moves between directories.
 * Subclasses supply the file system view, root, start directory and file filter. initialize builds
 * these and calls changeDirectory, which clears the adapter, shows the progress view and asks the
 * file system view to list the new directory. Entries come back through addItem or updateFile, and
 * updateFile re-applies any text filter and re-sorts. Item clicks send directories back into
 * changeDirectory and files to the onFileItemClick hook. The adapter, list view, current directory
 * and sort mode are shared state that every list operation reads.
 */
package com.tf.thinkdroid.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tf.thinkdroid.manager.file.IFile;
import com.tf.thinkdroid.manager.file.IFileFilter;
import com.tf.thinkdroid.manager.file.IFileSystemView;

import java.util.Comparator;
import java.util.Date;

import kr.co.lordedor.hancomviewer.filemanager.R;

public abstract class FileListView extends LinearLayout
        implements
            AdapterView.OnItemClickListener {
    
    /**
     * Held only so hideContextMenu can close the menu last passed to setContextMenu; it stays null
     * until then.
     */
    private ContextMenu contextMenu;
    
    public IFileSystemView fsv;
    
    /**
     * Set by doChangeDirectory before the listing is requested, so it already names the new
     * directory while its entries are still loading.
     */
    public IFile currentDir;
    
    public IFile ROOT_DIR;
    
    public IFile initDir;
    
    /**
     * The same adapter is installed on listView in the constructor, so getAdapter and this field
     * refer to one object.
     */
    private ListArrayAdapter<FileListItem> adapter;
    
    protected FrameLayout mainView;

    protected AbsListView listView;
    
    public View emptyView;
    
    /**
     * Read by sort() so that items added later keep the order chosen through sort(int).
     */
    private int sortBy = SORTBY_NAME;
    
    /**
     * Only stored and returned; nothing in this class reads it.
     */
    private FileListItem currentItem;
    
    private static final int SORTBY_NAME = 0;
    
    private static final int SORTBY_DATE = 1;
    
    private static final int SORTBY_SIZE = 2;
    
    public ManagerIconMap iconMap;

    public FileListView(Context context) {
        super(context);
        // The view fills its parent and stacks children vertically; mainView is its only child.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        setOrientation(VERTICAL);
        
        // prepare main view
        mainView = new FrameLayout(context);
        // mainView is a FrameLayout, so the list and the empty view are layered in the same area.
        mainView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        addView(mainView);
        
        // prepare list view
        listView = new ListView(context);
        emptyView = LayoutInflater.from(context).inflate(R.layout.list_empty, null);
        // With an empty view registered, the list view hides itself and shows emptyView whenever
        // the adapter holds no items.
        listView.setEmptyView(emptyView);
        
        // This factory runs inside the constructor, so a subclass override executes before the
        // subclass's own field initializers have run.
        adapter = createFileListAdapter();
        // The cast holds because listView was just assigned a ListView, and setAdapter is called
        // on the ListView type.
        ListView l = (ListView) listView;
        l.setAdapter(adapter);
        listView.setTextFilterEnabled(false);
        listView.setOnItemClickListener(this);
        mainView.addView(listView);
        
        // prepare empty view
        mainView.addView(emptyView);
        
        // The base getSortBy returns -1, which matches no sort constant, so getComparator falls
        // back to name order.
        sortBy = getSortBy();
        iconMap = new ManagerIconMap(context);
    }
    
    /**
     * Subclasses override this to supply a stored sort mode; any value other than the three sort
     * constants means name order.
     */
    protected int getSortBy() {
        return -1; 
    }
    
    public void setOnCreateContextMenuListener(android.view.View.OnCreateContextMenuListener listener) {
        listView.setOnCreateContextMenuListener(listener);
    }
    
    
    public void setCurrentItem(FileListItem item) {
        currentItem = item;
    }

    public FileListItem getCurrentItem() {
        return currentItem;
    }

    protected ListArrayAdapter<FileListItem> createFileListAdapter() {
        return new FileListAdapter(getContext());
    }

    /**
     * handle item click. if the item is directory, change directory.
     * @see AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
        // The '..' item stores the parent directory as its file, so clicking it takes the
        // directory branch when that parent reports isDirectory.
        FileListItem item = getItem(position);
        
        // change directory or file item
        IFile file = item.file;
        if (file.isDirectory()) {
            Log.i(getContext().getPackageName(), "changeDirectory : " + file.getPath());
            changeDirectory(file);
        } else {
            Log.i(getContext().getPackageName(), "click file item : " + file.getPath());
            onFileItemClick(parent, view, position, id);
        }
    }

    /**
     * Empty hook that subclasses override to open or act on a file; it receives the same arguments
     * as onItemClick.
     */
    public void onFileItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * The order matters: fsv must exist before changeDirectory, because doChangeDirectory calls
     * fsv.listFiles. A null argument falls back to the subclass's start directory.
     */
    public void initialize(IFile initDir) {
        fsv = createFileSystemView();
        ROOT_DIR = createRootDir();
        
        if (initDir == null) {
            initDir = createStartDir();
        }
        this.initDir = initDir;
        
        changeDirectory(initDir);
    }
    
    protected String getString(int id) {
        return getContext().getString(id);
    }

    public View getEmptyView() {
        return listView.getEmptyView();
    }
    
    protected abstract IFileFilter getFileFilter();

    protected abstract IFile createStartDir();

    protected abstract IFile createRootDir();

    protected abstract IFileSystemView createFileSystemView();

    /**
     * A null file gets only the generic directory label. Directories format getSize() through the
     * directory_des_format string, files get Formatter's localized size text, and both then get ",
     * " plus the modification date and time.
     */
    public String getFileDescription(IFile file) {
        String description;
        if (file == null) {
            description = getString(R.string.directory);
        } else {
            String desc;
            if (file.isDirectory()) {
                desc = String.format(getString(R.string.directory_des_format), file.getSize());
            } else {
                desc = Formatter.formatFileSize(getContext(), file.getSize());
            }

            description = desc + ", "
                    + ManagerUtils.formatDateAndTime(getContext(), new Date(file.getLastModified()));
        }
        return description;
    }

    public Drawable getIcon(final FileListItem item) {
        // The '..' item always gets the up-directory icon, whatever its file is; other items get
        // an icon chosen from their file.
        return item.upToDirectory ? iconMap.getIconByKey(ManagerIconMap.KEY_ICON_UPDIR)
                  : iconMap.getIcon(item.file);
    }
    
    public void setDivider(Drawable divider) {
        if (listView instanceof ListView) {
            ListView list = (ListView) listView;
            list.setDivider(divider);
        }
    }

    public void showContextMenu(View view) {
        listView.showContextMenuForChild(view);
    }
    
    /**
     * Filter.filter runs asynchronously, so when a text filter is active the listing is postponed
     * until the adapter has re-filtered with a null constraint. This keeps a stale filter from
     * hiding the new directory's entries.
     */
    public void changeDirectory(final IFile dir) {
        
        // clear filter before changing directory
        if (listView.hasTextFilter()) {
            listView.clearTextFilter();
            filter(null, new Filter.FilterListener() {
                public void onFilterComplete(int count) {
                    doChangeDirectory(dir);
                }
            });
        } else {
            doChangeDirectory(dir);
        }
    }

    public void doChangeDirectory(IFile dir) {
        // Date formats are reloaded on each navigation, so descriptions built afterwards use the
        // current format settings.
        ManagerUtils.initDateTimeFormat(getContext());

        // display progress view
        showProgressView();
        
        // The adapter is emptied and notified before the listing starts, so the empty view shows
        // the progress spinner until new items arrive.
        clear();
        adapter.notifyDataSetChanged();
        currentDir = dir;
        
        // No entries are added here; the list stays empty with the progress view showing until
        // items are added through addItem or updateFile.
        fsv.listFiles(dir, getFileFilter());
    }

    protected FileListItem createFileListItem() {
        return new FileListItem();
    }

    /**
     * 파일 정보로 list item을 생성한다.
     * @param file IFile
     */
    public FileListItem createFileItem(IFile file) {
        final FileListItem item = createFileListItem();

        item.name = file.getName();
        item.file = file;
        item.description = getFileDescription(file);
        // item.file is set before getIcon because getIcon reads it to choose the icon.
        item.icon = getIcon(item);
        
        return item;
    }
    
    public FileListItem createUpDirectoryItem(IFile currentDir) {
        FileListItem item = createFileListItem();
        item.name = getString(R.string.up_directory);
        item.file = currentDir.getParentIFile();
        // upToDirectory must be true before getIcon so that the up-directory icon is chosen and
        // the comparators place this item first.
        item.upToDirectory = true;
        item.description = getString(R.string.up_directory_des);
        item.icon = getIcon(item);

        return item;
    }
    
    /**
     * Every call re-filters and re-sorts the whole adapter, so adding n files one by one costs n
     * sorts.
     */
    public FileListItem updateFile(IFile file) {
        final FileListItem item = createFileItem(file);
        
        // add to list view adapter
        addItem(item);
        // re-filter
        if (hasTextFilter()) {
            // Re-running the current text filter lets the new item be shown or hidden by the same
            // constraint as the existing items.
            filter(getTextFilter(), null);
        }
        
        sort();
        return item;
    }
    
    @SuppressWarnings("unchecked")
    public ListArrayAdapter<FileListItem> getAdapter() {
        return (ListArrayAdapter<FileListItem>) listView.getAdapter();
    }
    
    /**
     * set list view item.
     * @param item
     */
    public void setSelection(FileListItem item) {
        int position = adapter.getPosition(item);
        listView.setSelection(position);
    }
    
    /**
     * list view에 item을 추가한다.
     * @param item
     */
    public void addItem(FileListItem item) {
        adapter.add(item);
    }

    /** 화면 다시 그리기 */
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }
    
    /** 
     * list view item idx번째를 얻는다.
     * @param idx
     * @return list item
     */
    public FileListItem getItem(int idx) {
        return adapter.getItem(idx);
    }
    
    

    /** list view의 item 개수를 얻는다.
     * @return item 개수
     */
    public int getCount() {
        return adapter.getCount();
    }

    /** list view item을 모두 삭제한다. */
    public void clear() {
        adapter.clear();
    }

    /** list view item을 삭제한다. */
    public void removeItem(FileListItem item) {
        adapter.remove(item);
    }

    /** list view의 idx 번째에 item을 추가한다.
     * @param item list item
     * @param idx  인덱스
     */
    public void insertItem(FileListItem item, int idx) {
        adapter.insert(item, idx);
    }

    /** list view가 비었는지 여부를 리턴한다.
     * @return List가 비었으면 true , item이 존재하면 false를 리턴한다. 
     */
    public boolean isEmpty() {
        return adapter.isEmpty();
    }
    
    
    public void sort() {
        // Uses the stored mode, so the order picked by sort(int) persists across updateFile calls.
        adapter.sort(getComparator(sortBy));
    }
    
    public void sort(int sortBy) {
        // Stores the mode before sorting, so later calls to sort() and updateFile keep this order.
        this.sortBy = sortBy;
        adapter.sort(getComparator(sortBy));
    }
    
    public int getCurrentSortBy() {
        return sortBy;
    }

    /**
     * Applies a filter to the list content through the adapter's filter.
     */
    public void filter(CharSequence filter, Filter.FilterListener listener) {
        adapter.getFilter().filter(filter, listener);
    }
    
    public boolean hasTextFilter() {
        return listView.hasTextFilter();
    }
    
    public CharSequence getTextFilter() {
        return listView.getTextFilter();
    }

    
    /**
     * Linear scan that returns the first item whose file path equals filepath, or null. The '..'
     * item carries its parent's path, so searching for the parent path can return it.
     */
    public FileListItem findItem(String filepath) {
        int count = adapter.getCount();
        FileListItem item;
        for (int i = 0; i < count; i++) {
            item = adapter.getItem(i);
            if (item.file.getPath().equals(filepath)) {
                return item; 
            }
        }
        
        return null;
    }
    
    /**
     * @param x
     * @param y
     * @return position of list view item which is pointed by x and y.
     */
    public int pointToPosition(int x, int y) {
        return listView.pointToPosition(x, y);
    }
    
    /**
     * Any value other than the three constants, including the -1 from the base getSortBy, selects
     * name order.
     */
    public Comparator<FileListItem> getComparator(final int sortBy) {
        Comparator<FileListItem> c;
        switch (sortBy) {
            case SORTBY_NAME :
                c = nameComparator;
                break;
            case SORTBY_DATE :
                c = dateComparator;
                break;
            case SORTBY_SIZE :
                c = sizeComparator;
                break;
            default :
                c = nameComparator;
                break;
        }
        
        return c;
    }

    protected static final Comparator<FileListItem> nameComparator = new Comparator<FileListItem>() {

        @Override
        public int compare(FileListItem item1, FileListItem item2) {
            // The default of -1 places item1 first. It covers item1 being '..' and item1 being a
            // directory while item2 is a file.
            int result = -1;
            
            // '..' item 우선
            if (item1.upToDirectory) {
                // do nothing
            } else if (item2.upToDirectory) {
                result = 1;
            } else {
                boolean dir1 = item1.file.isDirectory();
                boolean dir2 = item2.file.isDirectory();
                
                if (dir1 == dir2) {
                    // Lowercasing makes the order case-insensitive; for example "b.txt" against
                    // "A.txt" compares "b.txt" to "a.txt", gives 1, and puts A.txt first.
                    String name1 = item1.file.getName().toLowerCase();
                    String name2 = item2.file.getName().toLowerCase();
                    
                    result = name1.compareTo(name2);
                } else if (!dir1) {
                    // '..', directory, file order
                    result = 1;
                }
            }
            return result;
        }
    };
    
    /**
     * Same grouping as by name. Within a group, older items come first. Equal times return 0.
     */
    protected static final Comparator<FileListItem> dateComparator = new Comparator<FileListItem>() {

        @Override
        public int compare(FileListItem item1, FileListItem item2) {
            int result = -1;
            
            // '..' item 우선
            if (item1.upToDirectory) {
                // do nothing
            } else if (item2.upToDirectory) {
                result = 1;
            } else {
                boolean dir1 = item1.file.isDirectory();
                boolean dir2 = item2.file.isDirectory();
                
                if (dir1 == dir2) {
                    long date1 = item1.file.getLastModified();
                    long date2 = item2.file.getLastModified();
                    
                    // The longs are compared with conditionals rather than by subtracting them,
                    // because a long difference cast to int could overflow and flip the sign.
                    if (date1 < date2) {
                        result = -1;
                    } else if (date1 > date2) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                    
                } else if (!dir1) {
                    // '..' , directory , file
                    result = 1;
                }
            }
            return result;
        }
    };
    
    /**
     * Folders are ordered by lowercased name, since their size is not compared. Files are ordered
     * smallest first, and equal sizes return 0.
     */
    protected static final Comparator<FileListItem> sizeComparator = new Comparator<FileListItem>() {

        @Override
        public int compare(FileListItem item1, FileListItem item2) {
            int result = -1;
            
            // '..' item 우선
            if (item1.upToDirectory) {
                // The '..' item sorts before everything else.
                result = -1;
            } else if (item2.upToDirectory) {
                result = 1;
            } else {
                boolean dir1 = item1.file.isDirectory();
                boolean dir2 = item2.file.isDirectory();
                
                if (dir1 && dir2) {
                    String name1 = item1.file.getName().toLowerCase();
                    String name2 = item2.file.getName().toLowerCase();
                    
                    result = name1.compareTo(name2);
                    
                } else if ((!dir1) && (!dir2)) {
                    long size1 = item1.file.getSize();
                    long size2 = item2.file.getSize();
                    
                    if (size1 < size2) {
                        result = -1;
                    } else if (size1 > size2) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                    
                } else if (!dir1) {
                    // Only the file-then-directory case reaches this branch, and it returns 1 so
                    // that folders precede files; directory-then-file keeps the initial -1.
                    result = 1;
                }
            }
            return result;
        }
    };

    /**
     * 주어진 이름의 item이 list에 있는지 여부를 리턴한다.
     */
    public boolean containsFile(String fileName) {
        // Matches on the display name rather than the path, so the '..' item is compared by its
        // up_directory label.
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            FileListItem item = adapter.getItem(i);
            if (item.name.equals(fileName)) {
                return true;
            }
        }
        return false;
    }
    
    public void showEmptyView() {
        // The message replaces the spinner only when nothing was listed, so a non-empty directory
        // never shows the empty message.
        if (adapter.isEmpty()) {
            getEmptyView().findViewById(R.id.empty_message).setVisibility(View.VISIBLE);
            getEmptyView().findViewById(R.id.empty_progress).setVisibility(View.GONE);
        }
    }
    
    public void showProgressView() {
        // Unconditional: the spinner is part of the empty view, which appears only while the
        // adapter is empty.
        getEmptyView().findViewById(R.id.empty_progress).setVisibility(View.VISIBLE);
        getEmptyView().findViewById(R.id.empty_message).setVisibility(View.GONE);
    }
    
    public void setContextMenu(ContextMenu menu) {
        this.contextMenu = menu;
    }
    
    public void hideContextMenu() {
        if (contextMenu != null) {
            contextMenu.close();
        }
    }
    
    public void setSelector(int drawable) {
        if (listView != null) {
            listView.setSelector(drawable);
        }
    }
}
