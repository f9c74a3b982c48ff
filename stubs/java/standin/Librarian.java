// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package standin;

import com.torrazo.entityinterfaces.IConnectionKit;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ICatalogCardProvider;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.beanelement.BeanConnectionPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The host's library: the connection kits of the bus types avalon, conduit, clock and interrupt,
 * and the cards that plug-in providers add.
 */
public class Librarian implements ILibrarian {
    private static final List<String> BUS_TYPES = Arrays.asList("avalon", "conduit", "clock", "interrupt");

    private final List<Entry> entries = new ArrayList<Entry>();

    public Librarian() {
        for (String type : BUS_TYPES) {
            entries.add(new Entry(new ConnectionKit(type), "", null));
        }
    }

    /** Lets the provider add its cards to this library. */
    public void load(final ICatalogCardProvider provider) {
        provider.setLibrarian(this);
        provider.initialise(new ICatalogCardProvider.Adder() {
            public void add(ICatalogCard card, String cookie) {
                entries.add(new Entry(card, cookie, provider));
            }
        });
    }

    /** The cards that providers added, in order. */
    public List<ICatalogCard> getCatalogCards() {
        List<ICatalogCard> cards = new ArrayList<ICatalogCard>();
        for (Entry e : entries) {
            if (e.provider != null) {
                cards.add(e.card);
            }
        }
        return cards;
    }

    /** Asks the provider that added the card to build it again. */
    public ICatalogCard recreate(ICatalogCard card) {
        for (Entry e : entries) {
            if (e.card == card) {
                return e.provider == null ? card : e.provider.recreate(card, e.cookie);
            }
        }
        throw new IllegalArgumentException("Not in the library: " + card.getName());
    }

    /** The first card whose object is a type (if given) and whose name is name (if given); null if none. */
    public ICatalogCard findCatalogCard(Class<?> type, Class<?> subtype, String name, IVersion version, String cookie) {
        for (Entry e : entries) {
            if (type != null && !type.isInstance(e.card.getObject(type))) {
                continue;
            }
            if (name != null && !name.equals(e.card.getName())) {
                continue;
            }
            if (version != null && (e.card.getVersion() == null
                    || !version.getLongString().equals(e.card.getVersion().getLongString()))) {
                continue;
            }
            if (cookie != null && !cookie.equals(e.cookie)) {
                continue;
            }
            return e.card;
        }
        return null;
    }

    private static class Entry {
        final ICatalogCard card;
        final String cookie;
        final ICatalogCardProvider provider;

        Entry(ICatalogCard card, String cookie, ICatalogCardProvider provider) {
            this.card = card;
            this.cookie = cookie;
            this.provider = provider;
        }
    }

    /** A plain catalog card with a name. */
    private abstract static class Card implements ICatalogCard {
        private final String name;
        private final Class<?> type;
        private final Class<?> subtype;

        Card(String name, Class<?> type, Class<?> subtype) {
            this.name = name;
            this.type = type;
            this.subtype = subtype;
        }

        public String getName() {
            return name;
        }

        public String getDisplayName() {
            return name;
        }

        public String getDescription() {
            return getDisplayName();
        }

        public IVersion getVersion() {
            return null;
        }

        public Collection<String> getCategories() {
            return Collections.emptyList();
        }

        public String getTag(ECatalogCardTag tag) {
            return null;
        }

        public Class<?> getType() {
            return type;
        }

        public Class<?> getSubtype() {
            return subtype;
        }

        @SuppressWarnings("unchecked")
        public <X> X getObject(Class<X> type) {
            return (X) this;
        }
    }

    /** The card of a bus type, which is its own connection kit. */
    private static class ConnectionKit extends Card implements IConnectionKit {
        private final PointClass start;
        private final PointClass end;

        ConnectionKit(String type) {
            super(type, IConnectionKit.class, null);
            start = new PointClass(type, true);
            end = new PointClass(type, false);
        }

        @Override
        public String getDisplayName() {
            return getName() + " connection kit";
        }

        public IElementClass<? extends IConnectionPoint> getConnectionPoint(boolean isStart) {
            return isStart ? start : end;
        }
    }

    /** The class of the start or end points of a bus type: makes new BeanConnectionPoints. */
    private static class PointClass extends Card implements IElementClass<IMutableConnectionPoint> {
        private final String type;
        private final boolean start;

        PointClass(String type, boolean start) {
            super(type + (start ? "_start" : "_end"), IElementClass.class, IConnectionPoint.class);
            this.type = type;
            this.start = start;
        }

        public IMutableConnectionPoint newInstance() {
            BeanConnectionPoint point = new BeanConnectionPoint(type, start);
            point.setElementClass(this);
            return point;
        }

        public boolean hasExtension(Class<?> clazz) {
            return clazz.isInstance(this);
        }

        public boolean instanceHasExtension(Class<?> clazz) {
            return clazz.isInstance(newInstance());
        }

        public <X> X getExtension(Class<X> clazz) {
            return clazz.isInstance(this) ? clazz.cast(this) : null;
        }
    }
}
