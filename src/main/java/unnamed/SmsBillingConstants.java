package unnamed;

/**
 * Constants interface of the SMS billing. No constant of it is used by the game, and this build
 * sends no billing message, so nothing here can mark the game as paid.
 */
interface SmsBillingConstants
{
}
