package altera.assignments;

/**
 * a class to represent element entries in the InstanceAssignments csv spreadsheet 
 * 
 */
public class InstAssign {
        /**
         * The fields are final. "to" is the target pattern, and "comments" names the table row it
         * came from.
         */
        public final String             to;
        public final String             name;
        public final String             value;
        public final String             comments;

        public InstAssign(String to, String name, String value, String comments) {
                this.to = to;
                this.name = name;
                this.value = value;
                this.comments = comments;
        }
}
