/*
 * Empty model class: it declares no fields, constructors or methods, so an instance carries no
 * state.
 */
package ua.elrerex.termitweb.common.models;

public class ConfigurationModel {
}
