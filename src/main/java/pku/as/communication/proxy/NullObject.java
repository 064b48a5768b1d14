package pku.as.communication.proxy;

import java.io.Serializable;

/**
 * Stands for a null value in a serialized stream.
 */
public class NullObject implements Serializable
{
}
