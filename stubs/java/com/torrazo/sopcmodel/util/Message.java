// Stand-in for the CAD tool's framework (host): only what the plug-in uses.
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;

/** A mutable message: level, the element it is about and the problem. */
public class Message implements IMessage {
    private final EMessageID id;
    private EMessageLevel level = EMessageLevel.Info;
    private IElement object;
    private String objectName;
    private String problemDescription;

    protected Message(EMessageID id) {
        this.id = id;
    }

    public static Message create(EMessageID id) {
        return new Message(id);
    }

    public EMessageID getID() {
        return id;
    }

    public EMessageLevel getLevel() {
        return level;
    }

    public void setLevel(EMessageLevel level) {
        this.level = level;
    }

    public IElement getObject() {
        return object;
    }

    public void setObject(IElement object) {
        this.object = object;
    }

    /** The name set for the object, else the object's own name (null if neither). */
    public String getObjectName() {
        if (objectName == null && object != null) {
            return object.getName();
        }
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getProblemDescription() {
        return problemDescription;
    }

    public void setProblemDescription(String problemDescription) {
        this.problemDescription = problemDescription;
    }

    @Override
    public String toString() {
        String name = getObjectName();
        return level + ": " + (name == null ? "" : name + ": ") + problemDescription;
    }
}
